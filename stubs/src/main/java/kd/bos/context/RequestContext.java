// Stand-in for the Kingdee Cosmic platform (host): the request context (current user, org and tenant).
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current;

    private final long userId;
    private final long orgId;
    private final String tenantId;

    public RequestContext(long userId, long orgId, String tenantId) {
        this.userId = userId;
        this.orgId = orgId;
        this.tenantId = tenantId;
    }

    /** The context the host was started with; nobody (ids 0) before the host sets one. */
    public static RequestContext get() {
        RequestContext context = current;
        return context == null ? new RequestContext(0L, 0L, null) : context;
    }

    /** Called by the host runner and tests to start the host with a user and org. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    /** The current user's id as text, as the platform gives it. */
    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
