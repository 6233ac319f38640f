/*
 * Provides the link and the recipient list for a business event on a src_project bill. The link is
 * built for every business key. The recipients come only from the first key, read as a project id.
 * They are the src_memberclarify members of that project with business role number SYS001, plus
 * the project creator.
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

public class SrcIsNeedInivteUrgeSendMeg implements IEventServicePlugin {

    @Override
    public Map<String, String> buildBillUrl(KDBizEvent evt) {

        Map<String, String> urlMaps = new HashMap<String, String>(16);
        // Each key gets its own entry, so a key that appears twice keeps a single link.
        List<String> billIds = ((EntityEvent) evt).getBusinesskeys();
        // 组装子应用跳转链接的时候需要使用
        String billEntityId = "src_project";

        for (String billId : billIds) {
            String url = PdsUrlUtil.getUrl(billEntityId, billId);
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
        // Keys after the first are ignored when recipients are worked out. The key must be
        // numeric, or Long.parseLong throws.
        String billId = ((EntityEvent) evt).getBusinesskeys().get(0);
        QFilter filter = new QFilter("project", "=", Long.parseLong(billId));
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_memberclarify", "project,bizrole,bidder",
                filter.toArray());

        // Holding ids in a set removes the duplicate when the creator is also an SYS001 member.
        Set<Long> userIds = new HashSet<Long>(16);
        // 业务角色为SYS001的成员，再加上项目创建人
        userIds.addAll(Arrays.stream(rows).filter(row -> "SYS001".equals(row.getString("bizrole.number")))
                .map(row -> row.getLong("bidder.id")).collect(Collectors.toList()));

        // All rows share one project, so the first row is enough to reach its creator. An empty
        // load adds nobody.
        if (rows.length > 0) {
            userIds.add(rows[0].getLong("project.creator.id"));
        }

        userIdMaps.put(billId, new ArrayList<>(userIds));

        return userIdMaps;
    }
}
