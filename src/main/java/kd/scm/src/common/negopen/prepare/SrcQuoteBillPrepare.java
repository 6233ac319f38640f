/*
 * Loads every field of the audited quote bills in the project's current turn that belong to this
 * negotiation's suppliers. It stores them in the context for later steps.
 */
package kd.scm.src.common.negopen.prepare;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.src.common.negopen.ISrcNegOpenPrepare;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * description: 询价谈判开标信息准备：查询报价单
 */
public class SrcQuoteBillPrepare implements ISrcNegOpenPrepare {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        getQuotebillObjs(context);

    }

    protected void getQuotebillObjs(SrcNegOpenContext context) {
        QFilter qfilters = new QFilter("project", "=", context.getProjectId());
        qfilters.and("turns", "=", context.getTurns());
        qfilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // The supplier ids come from the negotiation entries gathered by SrcNegBillInfoPrepare, so
        // that step must run first.
        qfilters.and("supplier", "in", context.getSupplierIds());
        // Builds the full field list of the tnd_quotebill entity, so the loaded bills carry every
        // field.
        String selectFields = DynamicObjectUtil.getSelectfields("tnd_quotebill", false);
        DynamicObject[] quotebillObjs = BusinessDataServiceHelper.load("tnd_quotebill", selectFields, qfilters.toArray());
        // The array is stored as loaded, even when it is empty.
        context.setQuotebillObjs(quotebillObjs);
    }
}
