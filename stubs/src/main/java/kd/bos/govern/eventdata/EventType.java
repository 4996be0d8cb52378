package kd.bos.govern.eventdata;

import java.util.List;

/**
 * Stand-in for the host platform's governance event type.
 */
public interface EventType {
    String getParentName();

    String getName();

    String getDesc();

    List<EventType> getSubTypes();
}
