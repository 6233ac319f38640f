/*
 * Checks that scoring tasks exist and are finished before the comprehensive calculation is
 * allowed. It does nothing for projects outside the one source class, with score type "2", with a
 * bidding or electronic auction source type, with manual scoring, or whose template lacks the
 * bid-open configuration component. If a configuration row has a scheme set, at least one scoring
 * task must exist that is not an aptitude task and not in status E. After that, no such task in a
 * valid package may be in any status other than D or E.
 */
package kd.scm.src.common.calc.verify;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * @Description: 评标任务校验
 **/
public class SrcSynthCalcVerifyScoreTask implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context){
        /** 仅寻源类别C011401需要校验 */
        String sourceclass = context.getProjectObj().getString("projectf7.sourceclass.number");
        if(!"C011401".equals(sourceclass)) {
            return;
        }
        /** 计分方式为2时不需要校验 */
        String scoreType = context.getProjectObj().getString("projectf7.scoretype");
        if("2".equals(scoreType)){
            return;
        }

        /** 竞价类寻源不需要校验 */
        String sourcetype = context.getProjectObj().getString("projectf7.sourcetype.number");
        if(SourceTypeEnums.VIE.getValue().equals(sourcetype)
                || SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourcetype)){
            return;
        }

        /** 手工评分不需要校验 */
        boolean isManualScore = context.getProjectObj().getBoolean("projectf7.ismanualscore");
        if(isManualScore){
            return;
        }

        List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(context.getProjectObj());
        if (!compKeys.contains("src_bidopen_config")) {
            return;
        }

        QFilter cfgFilter = new QFilter("billid", "=", context.getProjectId());
        // Configuration rows whose scheme is zero do not trigger the existence check below.
        cfgFilter.and("scheme", ">", 0);
        if(QueryServiceHelper.exists("src_bidopenconfig", cfgFilter.toArray())){
            QFilter scoreFilter = new QFilter("project", "=", context.getProjectId());
            scoreFilter.and("isaptitude", "=", "0");
            scoreFilter.and("isaptitude2", "=", "0");
            scoreFilter.and("bizstatus", "!=", "E");
            // Tasks flagged by either aptitude field are ignored, as are tasks in status E, so
            // they cannot satisfy this requirement.
            if(!QueryServiceHelper.exists("src_scoretask", scoreFilter.toArray())){
                context.setSucced(false);
                context.setMessage(ResManager.loadKDString("评标任务未下达，不允许综合计算。", "SrcSynthCalcVerifyScoreTask_0", "scm-src-common"));
                return;
            }
        }

        /** 有效标段 */
        Set<Long> validPkgIds = SrcPurListUtil.getValidPackageIds(context.getProjectId());

        // This second check runs whether or not a scheme was configured; a valid-package task in
        // any status other than D or E fails it.
        QFilter scoreFilter = new QFilter("project", "=", context.getProjectId());
        // 只检查有效标段中仍需评分的任务
        scoreFilter.and("bizstatus", "!=", "D");
        scoreFilter.and("bizstatus", "!=", "E");
        scoreFilter.and("isaptitude", "=", "0");
        scoreFilter.and("isaptitude2", "=", "0");
        // Limiting the check to valid packages keeps tasks of other packages from blocking the
        // calculation.
        scoreFilter.and("package", "in", validPkgIds);
        if(QueryServiceHelper.exists("src_scoretask", scoreFilter.toArray())){
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("评标任务未完成评分，不允许综合计算。", "SrcSynthCalcVerifyScoreTask_1", "scm-src-common"));
            return;
        }
    }
}
