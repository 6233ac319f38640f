/*
 * Supplies the recipients and links for scoring tasks sent to business qualification scorers. The
 * bid-open config bills named by the event are loaded in full. For configs with business scoring,
 * the scorers of every task row that is past status A and whose index base type is 2 are
 * collected. Each business key then gets a list URL whose base type depends on which send
 * operation fired.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

/**
 * 打分任务下发时，发送消息给资审小组成员
 *
 */
public class SrcScoreTaskMsgToBizScorer implements IEventServicePlugin {

    /**
     * One entry per config bill with business scoring: the distinct scorers of rows not in status
     * A whose index base type is 2.
     */
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {

        // Configs without business scoring get no key at all, rather than an empty list.
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);

        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        // A blank object of src_bidopen_config supplies the entity type needed to load by primary
        // key.
        DynamicObject[] configObjs = BusinessDataServiceHelper.load(billIds.stream()
                .map(Long::parseLong).toArray(), BusinessDataServiceHelper.newDynamicObject("src_bidopen_config").getDynamicObjectType());
        for (DynamicObject configObj : configObjs) {
            // A config without business scoring is skipped; the other configs are still
            // processed.
            if (!configObj.getBoolean("isbizscore")) {
                continue;
            }
            // 获取评分任务表
            DynamicObjectCollection rows = configObj.getDynamicObjectCollection("entryentity");
            // A set is used so that a scorer assigned to several rows appears once.
            Set<Long> userIds = new HashSet<>(16);
            rows.stream()
                    .filter(row -> ! Objects.equals(row.getString("entrystatus"), "A"))
                    .filter(row -> Objects.equals(row.getString("indextype.basetype"), "2"))
                    .forEach(row -> {
                        DynamicObjectCollection scorers = row.getDynamicObjectCollection("scorer");
                        userIds.addAll(scorers.stream().map(scorer -> scorer.getLong("fbasedataid.id"))
                                .collect(Collectors.toList()));
                    });
            // The key is the config's primary key as a string, matching the business-key format.
            userIdMaps.put(configObj.getPkValue().toString(), new ArrayList<>(userIds));
        }
        return userIdMaps;
    }

    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        String baseType;
        // aptitudeauditsendmsg maps to 4 and aptitudeaudit2sendmsg to 7. Any other operation
        // leaves the base type empty.
        switch (((EntityEvent) evt).getOperation()) {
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
        Map<String,String> urlMaps = new HashMap<>(16);
        billIds.forEach(billId->{
            StringBuilder url = new StringBuilder();
            String domainContextUrl = UrlService.getDomainContextUrl();

            // The link opens the list form of src_memberclarify, with basetype, the bill id as
            // pkId and the current account id appended.
            url.append(domainContextUrl);
            url.append("?formId=bos_list");
            url.append("&type=list");
            url.append("&billFormId=");
            url.append("src_memberclarify");
            url.append("&basetype=");
            url.append(baseType);
            url.append("&pkId=");
            // Parsing the key checks that it is numeric, and a non-numeric key throws here.
            url.append(Long.parseLong(billId));
            String accountId = RequestContext.get().getAccountId();
            url.append("&accountId=");
            url.append(accountId);
            urlMaps.put(billId,url.toString());
        });

        return urlMaps;
    }

}
