// Replacement for a sibling module: sends a project's event message by writing it to the store.
package kd.scm.pds.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** A sent message is a pds_messagelog record: billid, entity pds_sendmessage, eventkey, sender, sendtime. */
public class SendMessageUtils {

    public static void sendMessage(long projectId, String eventKey) {
        DynamicObject message = BusinessDataServiceHelper.newDynamicObject("pds_messagelog");
        message.set("billid", projectId);
        message.set("entity", "pds_sendmessage");
        message.set("eventkey", eventKey);
        message.set("sender", RequestContext.get().getCurrUserId());
        message.set("sendtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {message});
    }
}
