/*
 * Picks the recipients for a supplier clarification by querying clarification entries of the
 * event's projects that are unstarted and not yet clarified. It returns each bidder once and links
 * to the clarification list.
 */
package kd.scm.src.common.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.MyTaskStatusEnums;
import kd.scm.pds.common.util.PdsUrlUtil;

/**
 * @Description 供应商维护澄清，发送控件
 */
public class SrcProjectClarifySendMsg implements IEventServicePlugin{

    public List<Long> calcUserIds(KDBizEvent evt) {
        QFilter qFilter = new QFilter("project", "in", ((EntityEvent) evt).getBusinesskeys()
                .stream().map(Long::valueOf).collect(Collectors.toList()));
        // The filter here is on isclarify being false, unlike the needmessage flag used by the
        // sibling clarify message.
        qFilter.and("isclarify", "=", false);
        qFilter.and("entrystatus", "=", MyTaskStatusEnums.NOTSTARTED.getValue());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify",
                "bidder", qFilter.toArray());
        // Several entries for the same bidder collapse to one id.
        return rows.stream().map(row -> row.getLong("bidder")).distinct().collect(Collectors.toList());
    }

    public String buildUrl(KDBizEvent evt) {
        return PdsUrlUtil.getListUrl("src_memberclarify");
    }

}
