/*
 * Holds the module's ErrorCode constants; the private helper puts "bos.flowbend." in front of
 * every code, and the messages carry %s placeholders for the event type and handler.
 */
package kd.bos.flowbend.exception;

import kd.bos.exception.ErrorCode;

public class FlowBendErrorCodes {

    static final String ERROR_CODE_PREFIX = "bos.flowbend.";

    private FlowBendErrorCodes(){}

    private static ErrorCode of(String errorCode, String message){
        // For example, "eventTypeHasNoHandler" becomes "bos.flowbend.eventTypeHasNoHandler".
        return new ErrorCode(String.format("%s%s", ERROR_CODE_PREFIX, errorCode), message);
    }


    /**
     * Event type handler duplicate...
     */
    public final static ErrorCode EVENT_TYPE_HANDLER_DUPLICATE =
            of("eventTypeHandlerDuplicate", "Event type [%s] already has handler [%s]");

    /**
     * No handler exist.
     */
    public final static ErrorCode EVENT_TYPE_HAS_NO_HANDLER =
            of("eventTypeHasNoHandler", "Event type [%s] has no handler, please register it in FlowBender");
}
