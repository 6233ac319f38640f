/*
 * Acts as a business-event plugin that chooses recipients and links for messages about bid-open
 * configuration bills. calculateUserIds loads each configuration named by the event's business
 * keys. From the entry rows that pass a status filter and a base-type filter, it collects scorer
 * user ids and keys them by the bill's primary key. buildBillUrl works on its own, mapping each
 * business key to a list URL whose basetype parameter is chosen from the event operation.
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

public class SrcScoreTaskMsgToTecScorer implements IEventServicePlugin {
    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);

        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();

        // Every business key must parse as a long or Long.parseLong throws; a key whose bill is
        // not found yields no entry in the result map.
        DynamicObject[] configObjs = BusinessDataServiceHelper.load(
                billIds.stream().map(Long::parseLong).toArray(),
                BusinessDataServiceHelper.newDynamicObject("src_bidopen_config").getDynamicObjectType());
        for (DynamicObject configObj : configObjs) {
            DynamicObjectCollection rows = configObj.getDynamicObjectCollection("entryentity");
            // The set drops duplicates, so a scorer listed on two rows is reported once.
            Set<Long> userIds = new HashSet<>(16);
            rows.stream()
                    .filter(row -> !Objects.equals(row.getString("entrystatus"), "A"))
                    .filter(row -> Objects.equals(row.getString("indextype.basetype"), "1")
                            || Objects.equals(row.getString("indextype.basetype"), "3"))
                    .forEach(row -> {
                        DynamicObjectCollection scorers = row.getDynamicObjectCollection("scorer");
                        userIds.addAll(
                                scorers.stream().map(scorer -> scorer.getLong("fbasedataid.id"))
                                        .collect(Collectors.toList()));
                    });
            // A configuration with no matching rows still gets an entry, holding an empty list.
            userIdMaps.put(configObj.getPkValue().toString(), new ArrayList<>(userIds));
        }

        return userIdMaps;
    }


    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        String id = ((EntityEvent) evt).getOperation();
        String baseType;
        // Operation "aptitudeauditsendmsg" gives basetype 4 and "aptitudeaudit2sendmsg" gives 7.
        // Any other operation gives an empty value, leaving "&basetype=" with nothing after it.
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
            // The key is parsed and reprinted, so a key such as "007" appears as 7 in the URL
            // while the map still uses "007".
            url.append(Long.parseLong(billId));
            String accountId = RequestContext.get().getAccountId();
            url.append("&accountId=");
            url.append(accountId);
            urlMaps.put(billId, url.toString());
        });

        return urlMaps;
    }
}
