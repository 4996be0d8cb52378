package kd.bos.flowbend.rpc;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.flowbend.RpcTarget;
import kd.bos.service.invoke.endpoint.EndPointInvokeServiceHelper;
import kd.bos.trace.util.TraceIdUtil;

public class RpcInvokerImpl implements RpcInvoker {

    private final String module;
    private final String host;
    /**
     * The remote service is addressed by RpcTarget's class name, not this class.
     */
    private static final String CLASS_NAME = RpcTarget.class.getName();

    public RpcInvokerImpl(String module, String host) {
        this.module = module;
        this.host = host;
    }

    @Override
    public void resetGateWayRate(int rate, String reason, boolean broadcast) {

        // Binds a fresh context with a new trace id first, replacing whatever context this thread
        // held before.
        createRpcRequestContext();

        // Arguments are passed by position to the remote resetRate in this order: module, rate,
        // reason, broadcast.
        EndPointInvokeServiceHelper.invoke(host, null, CLASS_NAME, "resetRate",
                new Object[]{module, rate, reason, broadcast});
    }

    /**
     * Binds a new request context without tenant and account,
     * carrying a fresh trace id, to the current thread.
     */
    public static void createRpcRequestContext() {
        createRpcRequestContext(null,null);
    }

    public static void createRpcRequestContext(String tenant, String account) {

        RequestContext rc = RequestContext.create(true);
        rc.setTenantId(tenant);
        rc.setAccountId(account);
        rc.setTraceId(TraceIdUtil.createTraceIdString());

        RequestContextThreadBinder.bind(rc);

    }

}
