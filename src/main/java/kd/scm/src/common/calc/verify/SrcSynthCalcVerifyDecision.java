/*
 * Refuses the comprehensive calculation when an audited src_decision record exists whose id equals
 * the project id, by clearing the context's success flag and setting a message. Otherwise the
 * context is left unchanged.
 */
package kd.scm.src.common.calc.verify;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * @Description: 定标单审核校验
 **/
public class SrcSynthCalcVerifyDecision implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context){
        QFilter decisionFilters = new QFilter("id","=", context.getProjectId());
        decisionFilters.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // Only existence is queried; no decision rows are loaded.
        if(QueryServiceHelper.exists("src_decision", decisionFilters.toArray())){
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("定标单已经审核，不允许综合计算。", "SrcSynthCalcVerifyDecision_0", "scm-src-common"));
        }
    }
}
