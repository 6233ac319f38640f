/*
 * Creates one new scoring task, or an evaluation task for expert evaluation, for the context's
 * current tender supplier. It fills in the number, links, statuses, creator, scheme and config
 * values. From the scheme indexes and the context weight it then computes the task's total index
 * score and its score lower bound. A primary key is assigned here without saving, and the key is
 * put on the context as the task id. Later steps use that id, such as the scorer sub-entries'
 * parent and the total-score object's task link.
 */
package kd.scm.src.common.score.push;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 评审任务
 * 
 * <pre>
 * 使用此类中的方法必须保证已经初始化对应实例{@link kd.scm.src.common.score.SrcScoreTaskContext}
 * </pre>
 * 
 *
 */
public class SrcScoreTaskCreateTaskBillObj implements ISrcScoreTaskPush {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreTaskContext context) {
        createScoreTaskBillObj(context);
    }
    
    protected void createScoreTaskBillObj(SrcScoreTaskContext context) {
        DynamicObject tenderSupplier = context.getTenderSupplier();
        String supplierType = tenderSupplier.getString("suppliertype");
        long supplierId = SrmCommonUtil.getPkValue(tenderSupplier.getDynamicObject("supplier"));
        String entityName = context.isExpertEvaluate() ? "src_evaluatetask" : "src_scoretask";

        DynamicObject scoreTaskObj = BusinessDataServiceHelper.newDynamicObject(entityName);
        // The bill number comes from the code rule of whichever entity was chosen.
        String billNo = CodeRuleServiceHelper.getNumber(entityName, scoreTaskObj, null);
        scoreTaskObj.set("billno", billNo);
        scoreTaskObj.set("project", context.getProjectId());
        // Unless manage type is "2", the package comes from the tender supplier and also
        // overwrites the context's package, so later steps see the same value.
        if(!"2".equals(context.getManageType())) {
            context.setPackageId(tenderSupplier.getLong("package.id"));
        }
        scoreTaskObj.set("package", context.getPackageId());
        scoreTaskObj.set("purlist", context.getPurlistId());
        scoreTaskObj.set("indextype", context.getIndextypeId());
        setBaseType(context,scoreTaskObj);
        scoreTaskObj.set("suppliertype", supplierType);
        scoreTaskObj.set("supplier", supplierId);
        scoreTaskObj.set("billdate", TimeServiceHelper.now());
        // Publishing starts the three confirm statuses at SAVE with business status "A". Any other
        // operation gets business status "B", and bill status is "C" in both cases.
        if ("publish".equals(context.getOperateKey())) {
            scoreTaskObj.set("cfmstatus", BillStatusEnum.SAVE.getVal());
            scoreTaskObj.set("cfmstatus_pur", BillStatusEnum.SAVE.getVal());
            scoreTaskObj.set("cfmstatus_sup", BillStatusEnum.SAVE.getVal());
            scoreTaskObj.set("isaptitudereply", "0");
            scoreTaskObj.set("bizstatus", "A");
        } else {
            scoreTaskObj.set("bizstatus", "B");
        }
        scoreTaskObj.set("billstatus", "C");

        // Expert-evaluation bills supply the creator directly. Other bills supply the project
        // creator, and the task also receives the config's scorers and agent.
        if ("src_expertevaluate".equals(context.getBillObj().getDataEntityType().getName())) {
            scoreTaskObj.set("creator", context.getBillObj().getLong("creator.id"));
        } else {
            scoreTaskObj.set("creator", context.getBillObj().getLong("projectcreator.id"));
            scoreTaskObj.set("scorers", PdsCommonUtils.cloneCols(context.getConfigObj(), "scorer"));
            scoreTaskObj.set("agents", context.getConfigObj().getLong("agent.id"));// 评委代表
        }
        scoreTaskObj.set("createtime", TimeServiceHelper.now());

        scoreTaskObj.set("org", context.getBillObj().getLong("org.id"));
        scoreTaskObj.set("scoretype", context.getScoreType());
        scoreTaskObj.set("scheme", context.getSchemeObj());
        // Non-aptitude tasks take the scheme's total score. Aptitude tasks prefer the config's
        // total score when it is above zero and fall back to the scheme's otherwise.
        if (!context.isAptitudeAudit() && !context.isAptitudeAudit2()) {
            scoreTaskObj.set("minvalue", context.getSchemeObj().getBigDecimal("sumscore"));// 单评委分数下限
        } else {
            // 如果资审分值配置了总分，使用配置的总分
            BigDecimal sumScore =  context.getConfigObj().getBigDecimal("sumscore");
            if (sumScore.compareTo(BigDecimal.ZERO) > 0) {
                scoreTaskObj.set("minvalue", sumScore);
            } else {
                scoreTaskObj.set("minvalue", context.getSchemeObj().getBigDecimal("sumscore"));// 单评委分数下限
            }
        }
        scoreTaskObj.set("isaptitude", context.isAptitudeAudit());// 是否资格评审
        scoreTaskObj.set("isaptitude2", context.isAptitudeAudit2());// 是否资格评审
        scoreTaskObj.set("srcentryid", context.getConfigObj().getPkValue());
        BigDecimal indexscoreSum = BigDecimal.ZERO;
        String scoreMethod = context.getSchemeObj().getString("scoremethod");
        // For per-project business scoring, only indexes of this task's index type are summed,
        // each as score × weight / 100. E.g. scores 40 and 60 with weight 50 give 20 + 30 = 50.
        if (context.isByProject() && "2".equals(context.getScoreType())) {
            if(null != context.getSchemeIndexs()) {
                for (DynamicObject schemeIndex : context.getSchemeIndexs()) {
                    if(schemeIndex.getLong("indextype.id") == context.getIndextypeId()){
                        BigDecimal indexscore = schemeIndex.getBigDecimal("score") == null ? BigDecimal.ZERO : schemeIndex.getBigDecimal("score");
                        // The product is rounded half up to six decimal places.
                        BigDecimal maxIndexscore = indexscore.multiply(context.getWeight().divide(new BigDecimal("100"))).setScale(6, RoundingMode.HALF_UP);
                        indexscoreSum = indexscoreSum.add(maxIndexscore);
                    }
                }
            }
        } else {
            // Scoring method "3" and business scoring take the weight itself as the total.
            // Otherwise every scheme index is summed with the same formula, and a missing score
            // counts as zero.
            if("3".equals(scoreMethod)){
                indexscoreSum = context.getWeight();
            } else if (context.isBizScore()) {
                indexscoreSum = context.getWeight();
            } else if(null != context.getSchemeIndexs()) {
                for (DynamicObject schemeIndex : context.getSchemeIndexs()) {
                    BigDecimal indexscore = schemeIndex.getBigDecimal("score") == null ? BigDecimal.ZERO : schemeIndex.getBigDecimal("score");
                    // Dividing by 100 always gives an exact decimal, so divide without a scale
                    // cannot throw here.
                    BigDecimal maxIndexscore = indexscore.multiply(context.getWeight().divide(new BigDecimal("100"))).setScale(6, RoundingMode.HALF_UP);
                    indexscoreSum = indexscoreSum.add(maxIndexscore);
                }
            }
        }

        scoreTaskObj.set("billindexscore", indexscoreSum);// 计分科目总分
        if(context.isExpertEvaluate()){
            scoreTaskObj.set("gradescheme", context.getConfigObj().getLong("gradescheme.id"));// 等级分值方案
        }
        // On publish the purchaser-aptitude flag is copied from the supplier row, except when that
        // row is an enroll-supplier object.
        if ("publish".equals(context.getOperateKey()) && !"src_enrollsupplier".equals(tenderSupplier.getDataEntityType().getName())) {
            scoreTaskObj.set("ispuraptitude", tenderSupplier.get("ispuraptitude"));
        }

        // This runs after the lower bound set above, so for per-project tasks it overwrites that
        // value.
        resetMinValue(context, scoreTaskObj);
        // The key is assigned in memory so the task id can be put on the context before anything
        // is saved.
        ORM.create().setPrimaryKey(scoreTaskObj);
        context.setScoretaskId(PdsCommonUtils.object2Long(scoreTaskObj.getPkValue()));
        context.setScoreTaskObj(scoreTaskObj);
    }

    /**
     * For per-project tasks the lower bound becomes the scheme total × (matched index sum / 100).
     * E.g. a total of 100 and a sum of 50 give 50.000000. With no scheme indexes, the earlier
     * value stays.
     */
    private void resetMinValue(SrcScoreTaskContext context, DynamicObject scoreTaskObj) {
        if (context.isByProject()) {
            if(null != context.getSchemeIndexs()) {
                BigDecimal indexscoreSum = BigDecimal.ZERO;
                for (DynamicObject schemeIndex : context.getSchemeIndexs()) {
                    if(schemeIndex.getLong("indextype.id") == context.getIndextypeId()){
                        BigDecimal indexscore = schemeIndex.getBigDecimal("score") == null ? BigDecimal.ZERO : schemeIndex.getBigDecimal("score");
                        BigDecimal maxIndexscore = indexscore.multiply(context.getWeight().divide(new BigDecimal("100"))).setScale(6, RoundingMode.HALF_UP);
                        indexscoreSum = indexscoreSum.add(maxIndexscore);
                    }
                }
                BigDecimal minValue = context.getSchemeObj().getBigDecimal("sumscore").multiply(indexscoreSum.divide(new BigDecimal("100"))).setScale(6, RoundingMode.HALF_UP);
                scoreTaskObj.set("minvalue", minValue);
            }
        }
    }

    /**
     * 设置科目类型
     * @param context
     */
    public void setBaseType(SrcScoreTaskContext context,DynamicObject scoreTaskObj) {
        // The base-type map is reloaded through the facade when it is null, empty or lacks the
        // current index type. If the type is still missing after that, the task's base type is
        // cleared.
        if(null == context.getBaseTypeMap() || context.getBaseTypeMap().size() == 0 || null == context.getBaseTypeMap().get(context.getIndextypeId())) SrcScoreTaskFacade.getBaseTypeMap(context);
        DynamicObject indexClassObj = context.getBaseTypeMap().get(context.getIndextypeId());
        if(null != indexClassObj) {
            scoreTaskObj.set("basetype", indexClassObj.getString("basetype"));
        }else{
            scoreTaskObj.set("basetype", null);
        }
    }
}
