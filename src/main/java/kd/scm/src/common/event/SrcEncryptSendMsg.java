/*
 * Builds one list-view URL for the src_memberclarify form and maps every business key of the event
 * to that same string. Only the first bill is loaded. Its project id is appended as pkId when
 * positive, followed by the current account id.
 */
package kd.scm.src.common.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

/**
 * 组装消息通知中的列表URL
 */
public class SrcEncryptSendMsg implements IEventServicePlugin {

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        java.util.List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        Map<String, String> urlMaps = new HashMap<>(16);
        StringBuilder url = new StringBuilder();
        String domainContextUrl = UrlService.getDomainContextUrl();
        url.append(domainContextUrl);
        url.append("?formId=bos_list");
        url.append("&type=list");
        url.append("&billFormId=");
        url.append("src_memberclarify");
        // Only the first key is read, so all bills in the event share the first bill's project.
        // The event must carry at least one key, or get(0) throws IndexOutOfBoundsException.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(Long.valueOf(billIds.get(0)),
                ((EntityEvent) evt).getEntityNumber());
        long projectId = obj.getLong("project.id");
        if (projectId > 0) {
            url.append("&pkId=");
            url.append(projectId);
        }

        // Takes the account id from the current request context, so the URL carries the account
        // the event is processed under.
        String accountId = RequestContext.get().getAccountId();
        url.append("&accountId=");
        url.append(accountId);
        // Puts the same URL text under each key and ignores the value that put returns.
        billIds.forEach(billId -> {
            String s = urlMaps.put(billId, url.toString());
        });
        return urlMaps;
    }
}
