// Replacement for a sibling module: the bills of an early warning and what its handlers add (receivers, link, values).
package kd.scm.pds.common.warn;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;

/**
 * Plain holder: each setter stores the given reference without checks or copying, and each getter
 * returns it, so any field never set reads as null.
 */
public class PdsEarlyWarnContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private EarlyWarnContext earlyWarnContext;
    private DynamicObject dynamicObject;
    private DynamicObject[] dynamicObjects;
    private List<Long> receiverIds;
    private EarlyWarnMessageInfo messageInfo;
    private Map<String, String> customValue;

    public EarlyWarnContext getEarlyWarnContext() {
        return earlyWarnContext;
    }

    public void setEarlyWarnContext(EarlyWarnContext earlyWarnContext) {
        this.earlyWarnContext = earlyWarnContext;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public List<Long> getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(List<Long> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public EarlyWarnMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(EarlyWarnMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public Map<String, String> getCustomValue() {
        return customValue;
    }

    public void setCustomValue(Map<String, String> customValue) {
        this.customValue = customValue;
    }
}
