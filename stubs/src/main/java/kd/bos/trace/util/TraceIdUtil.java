package kd.bos.trace.util;

import java.util.UUID;

/**
 * Stand-in for the host platform's trace ids: a new random id on each call.
 */
public class TraceIdUtil {
    private TraceIdUtil() {
    }

    public static String createTraceIdString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
