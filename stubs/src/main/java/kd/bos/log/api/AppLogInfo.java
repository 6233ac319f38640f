// Stand-in for the host platform: one entry of the system's operation log.
package kd.bos.log.api;

import java.util.Date;

/**
 * Values can be set but only printed through toString here; the platform's log entry also has
 * getters for each field.
 */
public class AppLogInfo {

    private String clientType;

    private String clientIP;

    private String bizAppID;

    private String bizObjID;

    private Long orgID;

    private String opName;

    private String opDescription;

    private Long userID;

    private Date opTime;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOrgID(Long orgID) {
        this.orgID = orgID;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    @Override
    public String toString() {
        return "app=" + bizAppID + " object=" + bizObjID + " org=" + orgID + " user=" + userID + " client=" + clientType
                + " ip=" + clientIP + " time=" + opTime + " op=" + opName + " description=" + opDescription;
    }
}
