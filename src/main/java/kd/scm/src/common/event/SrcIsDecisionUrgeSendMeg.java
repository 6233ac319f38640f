/*
 * Provides the link and the recipient list for a business event on a src_decision bill.
 * buildBillUrl maps every business key of the event to a link for that entity. calculateUserIds
 * reads only the first key and treats it as a project id. Its recipients are the members of that
 * project's src_memberclarify records whose business role number is SYS001, plus the project
 * creator.
 */
package kd.scm.src.common.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsUrlUtil;

public class SrcIsDecisionUrgeSendMeg implements IEventServicePlugin {

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {

        Map<String, String> urlMaps = new HashMap<String, String>(16);
        // The cast assumes the event is an EntityEvent. Each key becomes one map entry, so a
        // repeated key keeps only one link.
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        // 组装子应用跳转链接的时候需要使用
        String src_decision = "src_decision";

        for (String billId : billIds) {
            String url = PdsUrlUtil.getUrl(src_decision, billId);
            urlMaps.put(billId, url);
        }

        return urlMaps;
    }

    /**
     * 根据业务事件中的单据id运算出接收人
     *
     * @param evt
     *            业务事件对象
     *
     * @return 消息接收人(用户id集合)
     */
    @Override
    public Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {

        Map<String, List<Long>> userIdMaps = new HashMap<String, List<Long>>(16);
        // Only the first business key is read, so an event with several keys gets recipients for
        // that key alone. A key that is not numeric makes Long.parseLong throw before any load.
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        QFilter filter = new QFilter("project", "=", Long.parseLong(billId));
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_memberclarify", "project,bizrole,bidder",
                filter.toArray());

        // A set is used, so a creator who is also an SYS001 member is counted once.
        Set<Long> userIds = new HashSet<Long>(16);
        // 业务角色为SYS001的成员，再加上项目创建人
        userIds.addAll(Arrays.stream(rows).filter(row -> "SYS001".equals(row.getString("bizrole.number")))
                .map(row -> row.getLong("bidder.id")).collect(Collectors.toList()));
        // The creator is taken from the first loaded row because every row matches the same
        // project. With no rows, no creator is added and the returned list is empty.
        if (rows.length > 0) {
            userIds.add(rows[0].getLong("project.creator.id"));
        }

        userIdMaps.put(billId, new ArrayList<>(userIds));

        return userIdMaps;
    }
}
