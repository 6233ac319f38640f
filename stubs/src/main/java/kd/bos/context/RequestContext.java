// Stand-in for the host platform: who runs the request (user, org, account); the runner sets it.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;

    private long orgId;

    private String accountId = "";

    private String tenantId = "";

    /** the kind of client, e.g. "web" */
    private String client = "web";

    /** the kind of user; "3" is a supplier user */
    private String userType = "";

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    /** the client address of the request; none here */
    private String loginIP = "";

    public String getLoginIP() {
        return loginIP;
    }

    public String getClient() {
        return client;
    }

    public String getUserType() {
        return userType;
    }
}
