/*
 * Builds the message recipients and links for score-analysis events, one message per project. The
 * event's bills are queried and grouped by project. In each group, the first bill is keyed to the
 * project's data, and every other bill id is mapped to null or an empty list. The URL points to
 * the scoring-assistant page, with a base type taken from the index type.
 */
package kd.scm.src.common.event;

import java.util.Collections;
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsUrlUtil;

/**
 * @Description 初始评分，专家使用子页面中，点击分析按钮后，发消息
 */
public class SrcScoreAnalyseSendMeg implements IEventServicePlugin {

    public Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urlMaps = new HashMap<>(16);
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        // The index-type number is read through the bill reference and aliased as indextype.
        DynamicObjectCollection objs = QueryServiceHelper.query(((EntityEvent) evt).getEntityNumber(), "id,project,billid.indextype.number indextype", new QFilter[]{new QFilter("id", "in", billIds.stream().map(Long::parseLong).collect(Collectors.toList()))});
        // Grouping leaves one entry per project, and the rows in each list follow query order.
        Map<Long, List<DynamicObject>> projectMap = objs.stream().collect(Collectors.groupingBy(obj -> obj.getLong("project")));
        Set<Long> projectSet = new HashSet<>(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : projectMap.entrySet()) {
            if (projectSet.add(entry.getKey())) {
                // The URL uses the project id as the page key. For example, if bills 11 and 12
                // both belong to project 5, only "11" gets the link, with 11 being the first row.
                urlMaps.put(String.valueOf(entry.getValue().get(0).getLong("id")), getUrl(entry.getKey(), entry.getValue().get(0).getString("indextype")));
            }
        }
        // Bills not chosen as a group's representative, or not returned by the query, still get a
        // key so that every business key is present.
        for (String billId : billIds) {
            if (Objects.isNull(urlMaps.get(billId))) {
                urlMaps.put(billId, null);
            }
        }
        return urlMaps;
    }

    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
        Map<String, List<Long>> userIdMaps = new HashMap<>(16);
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        DynamicObjectCollection objs = QueryServiceHelper.query(((EntityEvent) evt).getEntityNumber(), "id,project,scorer", new QFilter[]{new QFilter("id", "in", billIds.stream().map(Long::parseLong).collect(Collectors.toList()))});
        // Grouping by project mirrors buildBillUrl, so the same representative bill receives both
        // the link and the user list.
        Map<Long, List<DynamicObject>> projectMap = objs.stream().collect(Collectors.groupingBy(obj -> obj.getLong("project")));
        Set<Long> projectSet = new HashSet<>(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : projectMap.entrySet()) {
            if (projectSet.add(entry.getKey())) {
                // The scorers from all bills in the project go to the representative bill, each
                // scorer once.
                userIdMaps.put(String.valueOf(entry.getValue().get(0).getLong("id")), entry.getValue().stream().map(obj -> obj.getLong("scorer")).distinct().collect(Collectors.toList()));
            }
        }
        for (String billId : billIds) {
            if (Objects.isNull(userIdMaps.get(billId))) {
                // Other bills get an empty list, so no message is addressed through them.
                userIdMaps.put(billId, Collections.EMPTY_LIST);
            }
        }
        return userIdMaps;
    }

    protected String getUrl(long pkId, String indexType) {
        StringBuilder url = new StringBuilder();
        url.append(PdsUrlUtil.getUrl("src_scoreassist", pkId));
        // 点击打开评标页面
        String baseType = "";
        // SYS004 gives base type 4 and SYS007 gives 7. Any other number leaves it empty, so the
        // URL ends with "&basetype=".
        switch (indexType) {
            case "SYS004":
                baseType = "4";
                break;
            case "SYS007":
                baseType = "7";
                break;
            default:
                break;
        }
        url.append("&basetype=").append(baseType);
        return url.toString();
    }

}
