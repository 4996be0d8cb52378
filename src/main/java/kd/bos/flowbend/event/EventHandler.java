/*
 * Callback contract that handles one serializable event, given a FlowBender as context.
 */
package kd.bos.flowbend.event;

import java.io.Serializable;

import kd.bos.flowbend.bender.FlowBender;

public interface EventHandler<T extends Serializable> {

    void handle(T event, FlowBender bender);
}
