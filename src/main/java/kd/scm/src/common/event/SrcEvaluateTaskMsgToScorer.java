/*
 * Notifies the scorers of an evaluation task for the single sourcing project named by the event's
 * first business key. Recipients are the union of scorer users across every entry of the
 * src_evaluateconfig record whose parentid equals that key. The link opens the src_myevaluatetask
 * list at the task found by that project. Both methods read only the first key, so any further
 * keys get neither recipients nor a URL.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

public class SrcEvaluateTaskMsgToScorer implements IEventServicePlugin {

    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        // parentid is matched against the key as a string, while buildBillUrl filters project by a
        // Long. The next line dereferences the result directly, so a config record must exist for
        // the key.
        DynamicObject configObj = BusinessDataServiceHelper.loadSingle("src_evaluateconfig", "scorer",
                new QFilter[]{new QFilter("parentid", "=", String.valueOf(billId))});
        DynamicObjectCollection rows = configObj.getDynamicObjectCollection("entryentity");
        Set<Long> userIds = new HashSet<>(16);
        rows.forEach(row -> {
            DynamicObjectCollection scorers = row.getDynamicObjectCollection("scorer");
            // Each scorer cell is multi-select, and fbasedataid.id yields the user id. The set
            // keeps a person who scores several entries only once.
            userIds.addAll(scorers.stream().map(scorer -> scorer.getLong("fbasedataid.id")).collect(Collectors.toList()));
        });
        userIdMaps.put(billId, new ArrayList<>(userIds));
        return userIdMaps;
    }

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        // Loads only the id field, since the task id is the one value the link needs.
        DynamicObject evaluateTaskObj = BusinessDataServiceHelper.loadSingle("src_myevaluatetask", "id",
                new QFilter[]{new QFilter("project", "=", Long.valueOf(billId))});
        long evaluateTaskId = evaluateTaskObj.getLong("id");
        Map<String, String> urlMaps = new HashMap<>(16);
        StringBuilder url = new StringBuilder();
        String domainContextUrl = UrlService.getDomainContextUrl();
        url.append(domainContextUrl);
        url.append("?formId=bos_list");
        url.append("&type=list");
        url.append("&billFormId=");
        url.append("src_myevaluatetask");
        // pkId carries the evaluation task id, while the map key stays the project id from the
        // event.
        url.append("&pkId=");
        url.append(evaluateTaskId);
        String accountId = RequestContext.get().getAccountId();
        url.append("&accountId=");
        url.append(accountId);
        urlMaps.put(billId, url.toString());
        return urlMaps;
    }
}
