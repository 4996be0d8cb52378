/*
 * Contract for a per-module controller: an event handler registry with dispatch, a shared
 * attribute store, the flow gateway and its rate resets, and scheduling of tasks that know whether
 * this node is master.
 */
package kd.bos.flowbend.bender;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import kd.bos.flowbend.event.EventHandler;
import kd.bos.flowbend.gateway.FlowGateway;

public interface FlowBender {

    <T extends FlowBendEvent> void registerEventHandler(Class<T> eventType, EventHandler<T> handler);

    void onEvent(FlowBendEvent event);


    void setAttribute(String key, Serializable value);

    /**
     * Reads via setAttributeIfAbsent with a null initial value, so a missing key gets recorded as
     * empty.
     */
    default Serializable getAttribute(String key) {
        return setAttributeIfAbsent(key, null);
    }
    <T extends Serializable> T setAttributeIfAbsent(String key, T initValue);

    FlowGateway getGateWay();

    boolean resetGateWayRate(int rate, String reason);

    boolean  resetGateWayRateWithoutBroadcast(int rate, String reason);

    void scheduleWithFixedDelay(FlowBendTask task, long initialDelay, long period, TimeUnit unit);


}
