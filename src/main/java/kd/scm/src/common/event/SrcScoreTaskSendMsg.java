/*
 * Acts as a business-event plugin that chooses scorer recipients and list links for messages about
 * scoring tasks. The event operation decides which configuration entity calculateUserIds loads:
 * one of two aptitude configurations or, by default, the bid-open configuration. Scorer user ids
 * from qualifying entry rows are gathered per bill into a deduplicated list keyed by primary key.
 * buildBillUrl maps each business key to a list URL whose basetype parameter is chosen from the
 * same operation values.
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

public class SrcScoreTaskSendMsg implements IEventServicePlugin {
    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        String variables = ((EntityEvent) evt).getOperation();
        String entityName;
        // A switch on a null operation throws NullPointerException, and any unlisted operation
        // falls through to the bid-open configuration.
        switch (variables) {
            case "aptitudeauditsendmsg":
                entityName = "src_aptitudeconfig";
                break;
            case "aptitudeaudit2sendmsg":
                entityName = "src_aptitudeconfig2";
                break;
            default:
                entityName = "src_bidopen_config";

        }
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);

        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();

        // Keys must parse as longs; bills that are not found get no map entry.
        DynamicObject[] configObjs = BusinessDataServiceHelper.load(
                billIds.stream().map(Long::parseLong).toArray(),
                BusinessDataServiceHelper.newDynamicObject(entityName).getDynamicObjectType());
        for (DynamicObject configObj : configObjs) {
            DynamicObjectCollection rows = configObj.getDynamicObjectCollection("entryentity");
            Set<Long> userIds = new HashSet<>(16);
            // Only the bid-open configuration filters by index base type; the aptitude
            // configurations use the status filter alone.
            if (entityName.equals("src_bidopen_config")) {
                boolean isBizScore = configObj.getBoolean("isbizscore");
                rows.stream()
                        .filter(row -> isBizScore ? !Objects.equals(row.getString("entrystatus"), "A") :
                                (!Objects.equals(row.getString("entrystatus"), "A") && !Objects.equals(row.getString("indextype.basetype"), "2")))
                        .forEach(row -> {
                            DynamicObjectCollection scorers = row.getDynamicObjectCollection("scorer");
                            userIds.addAll(
                                    scorers.stream().map(scorer -> scorer.getLong("fbasedataid.id"))
                                            .collect(Collectors.toList()));
                        });

            } else {
                rows.stream()
                        .filter(row -> !Objects.equals(row.getString("entrystatus"), "A"))
                        .forEach(row -> {
                            DynamicObjectCollection scorers = row.getDynamicObjectCollection("scorer");
                            userIds.addAll(
                                    scorers.stream().map(scorer -> scorer.getLong("fbasedataid.id"))
                                            .collect(Collectors.toList()));
                        });
            }
            // Each loaded configuration gets an entry, which is empty if no row qualified.
            userIdMaps.put(configObj.getPkValue().toString(), new ArrayList<>(userIds));
        }

        return userIdMaps;
    }


    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        String id = ((EntityEvent) evt).getOperation();
        String baseType;
        // The same operations map to basetype 4 and 7 here, but any other operation yields an
        // empty basetype rather than a default entity.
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

        Map<String, String> urlMaps = new HashMap<>(16);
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
            // The URL's pkId is the bill key itself, reparsed as a long.
            url.append(Long.parseLong(billId));
            String accountId = RequestContext.get().getAccountId();
            url.append("&accountId=");
            url.append(accountId);
            urlMaps.put(billId, url.toString());
        });

        return urlMaps;
    }
}
