/*
 * Defines a governance event type with a root event and registered sub-events. subEvent builds a
 * child whose parent name is this class's simple name and appends it to the static SUB_TYPES list.
 * The default constructor gives DEFAULT that same list, so DEFAULT's getSubTypes reflects every
 * sub-event registered so far, copied on each call. Descriptions are looked up through Resources
 * under the project name.
 */
package kd.bos.flowbend.report;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.bundle.Resources;
import kd.bos.govern.eventdata.EventType;

public class FlowBendedGovernEvent implements EventType {

    private static final String PROJECT_NAME = "bos-flowbend";

    private static final String EMPTY_PARENT_NAME = "";


    /**
     * This must be declared before MQ_FLOW_BEND_EVENT, because static fields initialise in order
     * and subEvent would otherwise add to a null list; the copy-on-write list lets getSubTypes
     * copy it while subEvent appends.
     */
    private static final List<EventType> SUB_TYPES = new CopyOnWriteArrayList<>();

    public static final FlowBendedGovernEvent MQ_FLOW_BEND_EVENT
            = subEvent("MQFlowBendedGovernEvent");



    /**
     * DEFAULT holds a reference to SUB_TYPES itself, not a copy, so sub-events registered after it
     * is created still show up.
     */
    public static final FlowBendedGovernEvent DEFAULT = new FlowBendedGovernEvent();


    private final String parentName;

    private final String name;

    private final String defaultDesc;

    //default include all sub TYPES...
    private final List<EventType> subTypes;

    public FlowBendedGovernEvent(){
        this(SUB_TYPES);
    }

    public static FlowBendedGovernEvent subEvent(String name){
        FlowBendedGovernEvent subEvent = new FlowBendedGovernEvent(
                FlowBendedGovernEvent.class.getSimpleName(),
                name, name, Collections.<EventType>emptyList());
        SUB_TYPES.add(subEvent);

        return subEvent;
    }


    FlowBendedGovernEvent(List<EventType> subTypes){
        // The root event has an empty parent name, and both its name and description are
        // "FlowBendedGovernEvent".
        this(EMPTY_PARENT_NAME, FlowBendedGovernEvent.class.getSimpleName(),
                FlowBendedGovernEvent.class.getSimpleName(), subTypes);
    }


    FlowBendedGovernEvent(String parentName,
                          String name,
                          String defaultDesc,
                          List<EventType> subTypes){
        this.parentName = parentName;
        this.name = name;
        this.defaultDesc = defaultDesc;

        this.subTypes = subTypes;
    }

    @Override
    public String getParentName() {
        return this.parentName;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDesc() {
        // The lookup uses the project name and this event's name, with defaultDesc passed as the
        // default text.
        return Resources.get(PROJECT_NAME, this.name, this.defaultDesc);
    }

    @Override
    public List<EventType> getSubTypes() {
        // Each call returns a fresh immutable copy, so callers cannot change the shared list; for
        // DEFAULT it is a snapshot of SUB_TYPES at call time.
        return ImmutableList.copyOf(this.subTypes);
    }
}
