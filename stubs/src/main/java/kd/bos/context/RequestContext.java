package kd.bos.context;

/**
 * Stand-in for the host platform's request context: the tenant, account and trace id of a call.
 */
public class RequestContext {
    private String tenantId;
    private String accountId;
    private String traceId;

    public static RequestContext create(boolean newContext) {
        return new RequestContext();
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
