/*
 * Finds the bidders who still have an unstarted clarification entry that asks for a message,
 * across every project in the event's business keys. It also points the message at the
 * clarification list.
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
 * @Description 采购项目或者供应商维护过澄清后，发出对应的消息
 */
public class SrcProjectClarifyMessage implements IEventServicePlugin {

    public List<Long> calcUserIds(KDBizEvent evt) {
        // Business keys arrive as strings and are parsed to Long before building the project
        // filter, so a non-numeric key throws here.
        QFilter qFilter = new QFilter("project", "in", ((EntityEvent) evt).getBusinesskeys()
                .stream().map(Long::valueOf).collect(Collectors.toList()));
        qFilter.and("needmessage", "=", true);
        qFilter.and("entrystatus", "=", MyTaskStatusEnums.NOTSTARTED.getValue());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify",
                "bidder", qFilter.toArray());
        // A bidder with several matching entries is returned only once, and an empty query gives
        // an empty list.
        return rows.stream().map(row -> row.getLong("bidder")).distinct().collect(Collectors.toList());
    }

    public String buildUrl(KDBizEvent evt) {
        return PdsUrlUtil.getListUrl("src_memberclarify");
    }

}
