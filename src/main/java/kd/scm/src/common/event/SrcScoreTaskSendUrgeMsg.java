/*
 * Acts as a business-event plugin that builds reminder links for scoring tasks. buildBillUrl reads
 * the project id from the first element of the event source, which it parses as a JSON array. It
 * then maps every business key to the same list URL, carrying that project id and a basetype
 * chosen from the event operation.
 */
package kd.scm.src.common.event;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.url.UrlService;

public class SrcScoreTaskSendUrgeMsg implements IEventServicePlugin {

    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        String id = ((EntityEvent) evt).getOperation();
        String baseType;
        switch (id) {
            case "aptitudeauditsendmsg":
                baseType = "4";
                break;
            case "aptitudeaudit2sendmsg":
                baseType = "7";
                break;
            default:
                baseType = "";

        }
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        Long projectId = null;
        String source = evt.getSource();
        // The source must be a JSON array whose first object holds a project object with an id.
        JSONArray sourceArray = JSONArray.parseArray(source);
        if (Objects.nonNull(sourceArray)) {
            projectId = sourceArray.getJSONObject(0).getJSONObject("project").getLong("id");
        }
        // Without a project id the method returns null, not an empty map.
        if (null == projectId) {
            return null;
        }
        Map<String, String> urlMaps = new HashMap<>(16);
        // The id is copied into a final local so the lambda can capture it.
        Long finalProjectId = projectId;
        billIds.forEach(billId -> {
            StringBuilder url = new StringBuilder();
            String domainContextUrl = UrlService.getDomainContextUrl();
            url.append(domainContextUrl);
            url.append("?formId=bos_list");
            url.append("&type=list");
            url.append("&billFormId=");
            url.append("src_memberclarify");
            url.append("&basetype=");
            url.append(baseType);
            url.append("&pkId=");
            // Here pkId is the project id rather than the bill key, so every key gets an identical
            // URL.
            url.append(finalProjectId);
            String accountId = RequestContext.get().getAccountId();
            url.append("&accountId=");
            url.append(accountId);
            urlMaps.put(billId, url.toString());
        });

        return urlMaps;
    }
}
