/*
 * Sends report messages to the governance event reporter under one event type, chosen once from
 * the module name in the constructor, so every report of an instance carries the same type.
 */
package kd.bos.flowbend.report;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.bos.govern.eventdata.EventType;
import kd.bos.govern.eventdata.reporter.EventDataReporter;

public class GovernEventReporter implements Reporter {

    private static final Map<String, EventType> eventTypeMap = ImmutableMap.of(
            "mq",
            FlowBendedGovernEvent.MQ_FLOW_BEND_EVENT
    );

    private final EventType eventType;

    /**
     * Only "mq" maps to a dedicated event. Any other module falls back to
     * FlowBendedGovernEvent.DEFAULT.
     */
    GovernEventReporter(String module){
        this.eventType = eventTypeMap.get(module) == null
                ? FlowBendedGovernEvent.DEFAULT
                : eventTypeMap.get(module);

    }


    @Override
    public void report(String message) {
        // The message passes through unchanged; the event type's name prefixes it in the log, as
        // in "[MQFlowBendedGovernEvent] to mq".
        EventDataReporter.report(this.eventType,
                message);
    }
}
