/*
 * Fills a score-task context with the settings needed before tasks are released: the index type
 * and its base type, the weight, the scoring scheme, the scheme's scorable indexes and the scorer
 * rows of the config object. process runs three steps in a fixed order, and later steps read what
 * earlier ones stored, such as the scheme id and the package name. A step that finds nothing
 * usable does not throw. Instead it marks the package as failed with a localized message in the
 * context, and the remaining steps still run, so callers must check the context afterwards.
 */
package kd.scm.src.common.score.push;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 上下文获取配置参数支持类
 *
 *
 */
public class SrcScoreTaskGetConfigParam implements ISrcScoreTaskPush {
    private static final long serialVersionUID = 1L;

    /**
     * Entry point for the extension factory; all the work is in the overridable getConfigParam.
     */
    @Override
    public void process(SrcScoreTaskContext context) {
        getConfigParam(context);
    }

    /**
     * 获取评分参数值
     *
     * @param context
     */
    protected void getConfigParam(SrcScoreTaskContext context) {

        // 获取指标类型、权重及方案
        getConfigObjInfo(context);

        // 获取方案指标
        getSchemeIndexs(context);

        // 获取评委信息
        getScorerRows(context);
    }

    /**
     * 获取指标类型、权重及方案
     *
     * @param context
     */
    protected void getConfigObjInfo(SrcScoreTaskContext context) {

        context.setIndextypeId(SrmCommonUtil.getPkValue(context.getConfigObj().getDynamicObject("indextype")));
        context.setBaseType(context.getConfigObj().getString("indextype.basetype"));

        long schemeId = context.getConfigObj().getLong("scheme.id");

        // With no scheme on the config, the first scheme chosen by SchemeFilterUtils for the bill
        // and config key is written back to the config, even when that lookup gives 0.
        if (schemeId == 0) {
            schemeId = SchemeFilterUtils.getFirstSchemeId(context.getBillObj(), context.getConfigCompKey(), null);
            context.getConfigObj().set("scheme", schemeId);

            // As a last resort the first enabled src_scheme is taken, sorted by isoffline
            // descending and then by number. This choice is not written back to the config.
            if (schemeId == 0) { // 没有选择方案
                DynamicObjectCollection schemeObjs = QueryServiceHelper.query("src_scheme",
                        "id", new QFilter[]{new QFilter("enable", "=", "1")},
                        "isoffline desc, number");

                if (schemeObjs != null && schemeObjs.size() > 0) {
                    schemeId = schemeObjs.get(0).getLong("id");
                }
            }
        }

        if (schemeId > 0) {

            // When a src_scheme row exists for this project and this source scheme, its id
            // replaces the template id, so indexes are later read from the project's own copy.
            QFilter proFilter = new QFilter("projectid", "=", context.getProjectId());
            proFilter.and("schemeid", "=", schemeId);

            // 获取项目中的方案
            DynamicObject proSchemeObj = QueryServiceHelper.queryOne("src_scheme",
                    "id", proFilter.toArray());

            if (null != proSchemeObj) {
                schemeId = proSchemeObj.getLong("id");
            }

            // 获取评分方案
            context.setSchemeId(schemeId);
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "src_scheme");
            context.setSchemeObj(schemeObj);
        }

        context.setWeight(context.getConfigObj().getBigDecimal("weight"));

        // The package name is fetched only outside expert evaluation and only for a positive
        // package id. Otherwise it stays as the context had it and appears that way in later
        // messages.
        if (!context.isExpertEvaluate()) {
            // 获取标段名称
            if (context.getPackageId() > 0) {

                DynamicObject packageName = QueryServiceHelper.queryOne("src_packagef7", "packagename",
                        new QFilter[]{new QFilter("id", "=", context.getPackageId())});
                context.setPackageName(packageName.getString("packagename"));
            }
        }
    }

    /**
     * 获取方案指标
     *
     * @param context
     */
    protected void getSchemeIndexs(SrcScoreTaskContext context) {

        // 基本类型
        if (context.getConfigObj().getString("indextype.basetype").equals("2")) {

            // For base type "2", releasing by purchase list falls back to the scheme's own
            // indexes. Business scoring reads per-project indexes instead.
            if (context.isPushBizByPurlist()) {
                getTecSchemeIndexs(context);
            } else {

                if (context.isBizScore()) {
                    getBizSchemeIndexs(context);
                } else if (context.getScoreType().equals("1")) { // 评分方式是评委 需要手工
                    // 需要进行评分任务更新
                    context.getConfigObj().set("entrystatus", ProcessStatusEnums.PROCESSING.getValue());
                    PdsCommonUtils.saveDynamicObjects(context.getConfigObj());

                    context.setPackageSucced(false);
                    context.setMessage(ResManager.loadKDString("基本类型=商务价格，且商务标不需要进行手工评分，则不需要下达。", "SrcScoreTaskGetConfigParam_2", "scm-src-common", new Object[0]));
                } else { // 其他情况，获取方案指标
                    getTecSchemeIndexs(context);
                }
            }
        } else {
            getTecSchemeIndexs(context);
        }
    }

    /**
     * 获取项目商务标的方案指标
     *
     * @param context
     */
    protected void getBizSchemeIndexs(SrcScoreTaskContext context) {

        // Business indexes are queried with the project id as billid and the package id as
        // indexlib.
        DynamicObjectCollection schemeIndexs = getSchemeIndexs(context.getProjectId(), context.getPackageId());

        if (schemeIndexs == null || schemeIndexs.size() == 0) {

            // 创建商务标的评分指标
            SrcScoreTaskFacade.createBizSchemeIndexs(context);
            schemeIndexs = getSchemeIndexs(context.getProjectId(), context.getPackageId());
        }

        if (schemeIndexs == null || schemeIndexs.size() == 0) { // 评分指标不存在，不能下达
            context.setPackageSucced(false);
            context.setMessage(ResManager.loadKDString("商务标的评分指标为空，不能下达。", "SrcScoreTaskGetConfigParam_3", "scm-src-common", new Object[0]));
        } else {
            context.setSchemeIndexs(schemeIndexs);
        }
    }

    /**
     * 获取技术标方案指标
     *
     * @param context
     */
    protected void getTecSchemeIndexs(SrcScoreTaskContext context) {
        // Passing 0 as the package skips the indexlib filter, so every scorable index of the
        // scheme is read.
        DynamicObjectCollection schemeIndexs = getSchemeIndexs(context.getSchemeId(), 0);

        if (schemeIndexs == null || schemeIndexs.size() == 0) { // 评分指标不存在，不能下达
            context.setPackageSucced(false);
            context.setMessage(String.format(ResManager.loadKDString("标段(%1$s)没有设置 指标, 不能下达。", "SrcScoreTaskGetConfigParam_0", "scm-src-common", new Object[0]), context.getPackageName()));
        } else {
            context.setSchemeIndexs(schemeIndexs);
        }
    }

    /**
     * 获取指标
     *
     * @param billId
     * @param packageId
     * @return
     */
    protected DynamicObjectCollection getSchemeIndexs(long billId, long packageId) {

        QFilter qfilter = new QFilter("billid", "=", billId);

        if (packageId > 0) {
            qfilter.and("indexlib", "=", packageId);
        }

        qfilter.and("isscoretask", "=", "1"); // 只需要加载可以评分的指标

        String selectFields = "id,indextype.id,indextype.basetype,supplier.id," + DynamicObjectUtil.getSelectfields("src_indexf7", true);
        // Rows come back in fseq order, with the index type, base type and supplier ids added to
        // the fields that src_indexf7 lists.
        DynamicObjectCollection schemeIndexs = QueryServiceHelper.query("src_indexf7", selectFields, qfilter.toArray(), "fseq");
        return schemeIndexs;
    }

    /**
     * 获取评委信息
     *
     * @param context
     */
    protected void getScorerRows(SrcScoreTaskContext context) {

        DynamicObjectCollection scorerRows = context.getConfigObj().getDynamicObjectCollection("scorer");

        // An empty scorer list fails the package only when score type is "1". For other score
        // types the empty or null collection is still stored.
        if (scorerRows == null || scorerRows.size() == 0) {
            if (context.getScoreType().equals("1")) { // 评分方式是评委 需要手工
                context.setPackageSucced(false);
                context.setMessage(String.format(ResManager.loadKDString("标段(%1$s)没有设置 评委, 不能下达。", "SrcScoreTaskGetConfigParam_1", "scm-src-common", new Object[0]), context.getPackageName()));
            } else {
                context.setScorerRows(scorerRows);
            }
        } else {
            context.setScorerRows(scorerRows);
        }
    }
}
