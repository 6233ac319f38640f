/*
 * Puts the bid main bill and its latest turns row into the evaluating status and copies the
 * context opinion onto the bill. It then passes the bill to SrcVieFacade.setFinishData under
 * viebill. No sourcing plan is updated.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞标结束，竞标主单的处理 1 将竞标单及最新轮次的状态改为评审中 2 不处理计划
 */
public class SrcVieFinishVieBill implements ISrcVieFinish {

    /**
     * 将竞标主单的状态设置为评审中
     */
    @Override
    public void process(PdsVieContext context) {
        DynamicObject vieBillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
        vieBillObj.set("bidstatus", SrcVieStatusEnums.EVALUATING.getValue());
        vieBillObj.set("opinion", context.getOpinion());

        // The turns row is looked up from vieBillObj. When none exists, only the bill's own status
        // and opinion change.
        DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBillObj, null);
        if (null != turnsObj) {
            turnsObj.set("turnsbidstatus", SrcVieStatusEnums.EVALUATING.getValue());
        }

        // 变更数据处理
        SrcVieFacade.setFinishData(context, "viebill", new DynamicObject[] {vieBillObj});
    }

}
