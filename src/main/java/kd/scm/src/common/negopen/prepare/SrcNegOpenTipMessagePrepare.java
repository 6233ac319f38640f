/*
 * Reads the status of every quote bill in the project's current turn and writes a summary message
 * to the context. The message gives the number of bills sent and the number of audited ones. If
 * the turn has no quote bills, the step sets a failure message and marks the context unsuccessful.
 */
package kd.scm.src.common.negopen.prepare;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.src.common.negopen.ISrcNegOpenPrepare;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * description: 询价谈判开标信息准备：谈判开标信息
 */
public class SrcNegOpenTipMessagePrepare implements ISrcNegOpenPrepare {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        getNegOpenTipMessage(context);
    }


    protected void getNegOpenTipMessage(SrcNegOpenContext context) {
        QFilter qfilters = new QFilter("project", "=", context.getProjectId());
        qfilters.and("turns", "=", context.getTurns());
        DynamicObjectCollection rows = QueryServiceHelper.query("tnd_quotebill", "billstatus", qfilters.toArray());
        // With no bills, the message says there is neither a quote bill nor a supplier quote,
        // success becomes false, and no count message follows.
        if (null == rows || rows.size() == 0) {
            context.setMessage(ResManager.loadKDString("该议价单没有对应的报价单，也没有供应商报价。", "SrcNegOpenTipMessagePrepare_0", "scm-src-common"));
            context.setSucced(false);
            return;
        }
        // Only bills whose status equals the audit value count as quoted. With 5 bills of which 3
        // are audited, the message reads 5 sent and 3 quoted.
        int quoteNum = (int) rows.stream().filter(e -> e.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())).count();
        String message = String.format(ResManager.loadKDString("该议价单共发给供应商(%1$s)家，已报价供应商(%2$s)家。", "SrcNegOpenTipMessagePrepare_1", "scm-src-common"), rows.size(), quoteNum);
        context.setMessage(message);
    }
}
