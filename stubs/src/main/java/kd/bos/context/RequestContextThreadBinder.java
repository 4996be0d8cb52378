package kd.bos.context;

/**
 * Stand-in for the host platform's binder: holds the request context of the current thread.
 */
public class RequestContextThreadBinder {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private RequestContextThreadBinder() {
    }

    public static void bind(RequestContext context) {
        CURRENT.set(context);
    }
}
