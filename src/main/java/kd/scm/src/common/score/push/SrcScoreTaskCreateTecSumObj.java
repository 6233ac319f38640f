/*
 * Creates the total-score result object for the current scoring task and adds it to the context's
 * list, linked to the task id and the project. Expert evaluation uses a result object tied to the
 * bill's evaluation-result component data, creating that component when the bill has none. Other
 * reviews use the technical assessment entity, or, for aptitude reviews, the context's result
 * entity with isaptitude "0".
 */
package kd.scm.src.common.score.push;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 评审总分
 * 
 * <pre>
 * 使用此类中的方法必须保证已经初始化对应实例{@link kd.scm.src.common.score.SrcScoreTaskContext}
 * </pre>
 * 
 *
 */
public class SrcScoreTaskCreateTecSumObj implements ISrcScoreTaskPush {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreTaskContext context) {
        if(context.isExpertEvaluate()) {
            createEvaluateResultObj(context);
        }else {
            createTecSumObj(context);
        }
    }
    
    protected void createTecSumObj(SrcScoreTaskContext context) {
        DynamicObject scoreSumObj = null;
        if (!context.isAptitudeAudit() && !context.isAptitudeAudit2()) {
            scoreSumObj = BusinessDataServiceHelper.newDynamicObject("src_bidassess_tec");// 评审总分
        } else {
            // Aptitude reviews take their result entity name from the context rather than a fixed
            // name.
            scoreSumObj = BusinessDataServiceHelper.newDynamicObject(context.getResultCompKeyF7());
            scoreSumObj.set("isaptitude", "0");
        }
        scoreSumObj.set("scoretask", context.getScoretaskId());// 评分单
        scoreSumObj.set("billid", context.getProjectId());// 项目ID
        context.getTecSumObjs().add(scoreSumObj);
    }
    
    protected void createEvaluateResultObj(SrcScoreTaskContext context) {
        DynamicObject compObj = TemplateUtil.getCompData(context.getBillObj(), "src_evaluateresult");
        // When the bill has no evaluation-result component yet, one is created for the project, so
        // the fid link below always has a key.
        if(null == compObj) {
            compObj = TemplateUtil.createCompData(context.getBillObj().getDataEntityType().getName(), context.getProjectId(), "src_evaluateresult");
        }
        DynamicObject scoreSumObj = BusinessDataServiceHelper.newDynamicObject(context.getResultCompKeyF7());
        scoreSumObj.set("scoretask", context.getScoretaskId());// 评分单
        scoreSumObj.set("billid", context.getProjectId());// 项目ID
        scoreSumObj.set("fid", compObj.getPkValue());
        context.getTecSumObjs().add(scoreSumObj);
    }
    
}
