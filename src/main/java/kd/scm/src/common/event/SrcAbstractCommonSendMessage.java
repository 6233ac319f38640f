/*
 * Base event-service plugin that, for each bill in a business event, builds a link URL and a
 * recipient user list, both keyed by the bill's primary key string. buildBillUrl and
 * calculateUserIds each load the bills through getObjs, so every call reloads them. Subclasses
 * shape recipients by overriding getSpecialSupUserIds to fill the partner and supplier-user sets.
 * They can override getPkId or getEntityId to change the link target. By default the link opens
 * tnd_project using the bill's own key.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.BizLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsUrlUtil;

public abstract class SrcAbstractCommonSendMessage implements IEventServicePlugin {

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(16);
        DynamicObject[] objs = getObjs(evt);
        for (DynamicObject obj : objs) {
            urlMaps.put(obj.getPkValue().toString(), getUrl(obj));
        }
        return urlMaps;
    }

    protected String getUrl(DynamicObject obj) {
        return PdsUrlUtil.getUrl(getEntityId(), getPkId(obj));
    }

    protected String getEntityId() {
        return "tnd_project";
    }

    protected long getPkId(DynamicObject obj){
        return PdsCommonUtils.object2Long(obj.getPkValue());
    }

    /**
     * Creates an empty object of the event's entity only to obtain its type, then loads all
     * business keys in one call. Every key must parse as a long, or parseLong throws
     * NumberFormatException.
     */
    protected DynamicObject[] getObjs(KDBizEvent evt) {
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        DynamicObject noticeObj = BusinessDataServiceHelper.newDynamicObject(((EntityEvent) evt).getEntityNumber());
        return BusinessDataServiceHelper.load(billIds.stream().map(Long::parseLong).toArray(), noticeObj.getDynamicObjectType());
    }

    /**
     * Hook that receives two fresh empty sets per bill; the default implementation leaves both
     * empty.
     */
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

    }

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        DynamicObject[] objs = getObjs(evt);
        for (DynamicObject obj : objs) {
            Set<Long> userIds = new HashSet<>(16);
            Set<Long> bizPartnerIds = new HashSet<>(16);
            Set<Long> specialSupUserIds = new HashSet<>(16);
            // The hook fills the partner ids and the explicit supplier user ids. Enabled admin
            // users of those partners go into userIds first. Then the explicit ids are passed to
            // PdsCommonUtils.getSupUser together with userIds, and the set collapses any
            // duplicates.
            getSpecialSupUserIds(obj, bizPartnerIds, specialSupUserIds);
            userIds.addAll(BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(bizPartnerIds));
            PdsCommonUtils.getSupUser(specialSupUserIds, userIds);
            // Building new sets inside the loop keeps one bill's recipients out of another bill's
            // list.
            userIdMaps.put(obj.getPkValue().toString(), new ArrayList<>(userIds));
            BizLog.log("supplier user ids: " + userIds.size());
        }
        return userIdMaps;
    }
}
