/*
 * Static helpers for supplier due-diligence scoring forms: they decide whether business indexes
 * must be left out, whether technical or business bids have been opened, who has not yet scored,
 * and which list pages to open. Exclusion is decided by combining the manual-scoring flag, a
 * flow-config parameter and an opening-record lookup. View overloads take the project id from the
 * parent view's data entity, so they expect to run in a child form whose parent holds the project.
 * No state is shared between calls; each check queries data afresh.
 */
package kd.scm.src.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 供应商尽调工具类
 */
public class SrcBidAssessUtils {


    // region 是否剔除商务指标
    /**
     * 是否剔除商务指标
     * @param view
     */
    public static boolean isNeedExcludeBizIndex(IFormView view){
        // Manual scoring excludes business indexes whatever the opening state.
        if(isManualscore(view)) {
            return true;
        }
        // The control flag is read from this form's own entity, but the opened check uses the
        // parent view's primary key as the project id.
        if(isNeedBizOpenControl(view.getModel().getDataEntity()) && !isBizOpened(view)){
            return true;
        }
        return false;
    }

    /**
     * 是否剔除商务指标
     * @param billObj
     */
    public static boolean isNeedExcludeBizIndex(DynamicObject billObj){
        if(isManualscore(billObj)) {
            return true;
        }
        // Both checks use billObj here, so its primary key must be the project id for the billid
        // filter in the opened check to match.
        if(isNeedBizOpenControl(billObj) && !isBizOpened(billObj)){
            return true;
        }
        return false;
    }

    /**
     * 是否需要控制商务打开
     * @param billObj
     * @return
     */
    public static boolean isNeedBizOpenControl(DynamicObject billObj){
        // 获取商务参数
        long sourceFlowId =0L;
        long projectId = 0L;
        // A project F7 record supplies its own source type and id; any other bill reaches them
        // through its projectf7 reference.
        if ("src_projectf7".equals(billObj.getDataEntityType().getName())){
            sourceFlowId = billObj.getLong("srctype.id");
            projectId = billObj.getLong("id");
        }else{
            sourceFlowId = billObj.getLong("projectf7.srctype.id");
            projectId = billObj.getLong("projectf7.id");
        }
        // Reads isneedbizopencontrol from the pds_flowconfig parameters for this source flow and
        // project, then converts it to a boolean.
        return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isneedbizopencontrol", true, projectId));
    }

    /**
     * 是否开标/商务开标
     * @param projectId
     * @return
     */
    public static boolean isTecOrBizOpened(long projectId, String openType){
        // openType is used as a field name ("istecopen" or "isbizopen") and must equal "1" on a
        // row whose billid is the project.
        QFilter qfilters = new QFilter("billid", "=", projectId);
        qfilters.and(openType, "=", "1");
        // Package-level opening records are checked first, then supplier-level ones with the same
        // filter; a match in either returns true, so a supplier-only opening still counts.
        if (QueryServiceHelper.exists("src_bidopenpackage", qfilters.toArray())) {
            return true;
        }if (QueryServiceHelper.exists("src_supplieropen", qfilters.toArray())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否开标
     * @param view  树引用树视图
     */
    public static boolean isTecOpened(IFormView view){
        return isTecOrBizOpened(SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity()) ,"istecopen");
    }

    /**
     * 是否开标
     * @param billObj  单据对象
     */
    public static boolean isTecOpened(DynamicObject billObj){
        return isTecOrBizOpened(SrmCommonUtil.getPkValue(billObj), "istecopen");
    }

    /**
     * Takes the project id directly, without reading any form or bill.
     */
    public static boolean isTecOpened(long projectId){
        return isTecOrBizOpened(projectId,"istecopen");
    }

    /**
     * 是否商务开标
     * @param view  树引用树视图
     */
    public static boolean isBizOpened(IFormView view){
        return isTecOrBizOpened(SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity()) ,"isbizopen");
    }

    /**
     * 是否商务开标
     * @param billeObj  单据对象
     */
    public static boolean isBizOpened(DynamicObject billeObj){
        return isTecOrBizOpened(SrmCommonUtil.getPkValue(billeObj), "isbizopen");
    }

    public static boolean isBizOpened(long projectId){
        return isTecOrBizOpened(projectId, "isbizopen");
    }

    /**
     * 是否人工打分
     * @param view
     */
    public static boolean isManualscore(IFormView view) {
        DynamicObject billObj = view.getModel().getDataEntity();
        return billObj.getBoolean("ismanualscore");

    }

    /**
     * 是否人工打分
     * @param billObj
     */
    public static boolean isManualscore(DynamicObject billObj) {
        // 明细打分表没有人工表头字段，需要去查询打分配置表
        boolean isManualscore = false;
        // getBoolean throws when the entity has no ismanualscore field; the catch then looks up
        // src_bidopen_config instead.
        try{
            isManualscore = billObj.getBoolean("ismanualscore");
        }catch (Exception e){
            // The config row is matched on the same primary key as billObj; if no row is found,
            // the method falls through and returns false.
            QFilter qfilters = new QFilter("id", "=", billObj.getPkValue());
            DynamicObject openCfgObj = QueryServiceHelper.queryOne("src_bidopen_config", "ismanualscore", qfilters.toArray());
            if(null != openCfgObj){
                return openCfgObj.getBoolean("ismanualscore");
            }
        }
        return isManualscore;

    }

    /**
     * 项目分录过滤条件
     * @param view
     */
    public static QFilter getProjectFilter(IFormView view){
        return new QFilter("billid", "=", SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity()));
    }

    /**
     * 项目分录过滤条件
     * @param billObj
     */
    public static QFilter getProjectFilter(DynamicObject billObj){
        return new QFilter("billid", "=", SrmCommonUtil.getPkValue(billObj));
    }

    /**
     * 任务节点设置动态打分人
     * @param view 引用树视图
     */
    public static void setUnFinishScorer(IFormView view){
        // Score-analysis rows are used by default; only the src_evaluateresult form reads
        // evaluate-analysis rows.
        String entityName = "src_scoreanalyse";
        if(view.getEntityId().equals("src_evaluateresult")){
            entityName = "src_evaluateanalyse";
        }
        // The parent primary key is cast to Long, so it must be a Long and not null.
        long projectId = (Long)view.getParentView().getModel().getDataEntity().getPkValue();
        // Keeps only rows not yet scored and skips bills whose bizstatus is "E".
        QFilter qfilter = new QFilter("project", "=", projectId).and("scored", "=", "0");
        qfilter.and("billid.bizstatus", "!=", "E");
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "billid,scorer", qfilter.toArray());
        // Grouping by bill id lets each entry row find its pending rows through its scoretask id.
        Map<Long,List<DynamicObject>> scoreMap = Arrays.asList(rows).stream().collect(Collectors.groupingBy(e -> e.getLong("billid.id")));

        DynamicObjectCollection entrys = view.getModel().getEntryEntity("entryentity");
        // index follows the row position in entryentity and grows on every row, matched or not, so
        // scorers land on the right row.
        int index =0;
        for(DynamicObject entry : entrys){
            long billId = entry.getLong("scoretask.id");
            List<DynamicObject> scoretaskList = scoreMap.get(billId);
            if(null != scoretaskList){
                // Scorers are not de-duplicated here, so one person with several pending rows
                // appears more than once.
                List<DynamicObject> scorerList = scoretaskList.stream().map(e -> e.getDynamicObject("scorer")).collect(Collectors.toList());
                DynamicObjectCollection scorers = new DynamicObjectCollection();
                scorers.addAll(scorerList);
                MultiBasedataUtils.setMultiBasedataForModel(view.getModel(), scorers, "scorer", index);
            }
            index++;
        }

    }

    /**
     * A null or empty baseTypes set adds no basetype condition; otherwise only bills of the given
     * base types count.
     */
    public static String getUnFinishScorer(long projectId, Set<String> baseTypes){
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("scored", "=", "0");
        qfilter.and("billid.bizstatus", "!=", "E");
        if(null != baseTypes && baseTypes.size() > 0){
            qfilter.and("billid.basetype", "in", baseTypes);
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoreanalyse", "billid,scorer", qfilter.toArray());
        // Duplicate scorer objects are removed before their names are joined with "、". For
        // example, rows for A, A and B give "A、B", and no rows give an empty string.
        return Arrays.stream(rows).map(e -> e.getDynamicObject("scorer")).distinct().map(e -> e.getString("name")).collect(Collectors.joining("、"));
    }

    /**
     * Same query with no base-type restriction.
     */
    public static String getUnFinishScorer(long projectId){
        return getUnFinishScorer(projectId, null);
    }

    /**
     * 是否最终值
     * @param model 模型数据
     * @return true 最终值
     */
    public static boolean isFinalValue(IDataModel model){
        // Scoring by project is never treated as final.
        if(model.getDataEntity().getBoolean("isbyproject")){
            return false;
        }
        // A missing scoremethod becomes "", which is not final; only "3" (single-person scoring)
        // returns true.
        String scoreMethod = PdsCommonUtils.object2String(model.getValue("scoremethod"), "");
        // 单人打分
        if("3".equals(scoreMethod)){
            return true;
        }
        return false;
    }

    /**
     * 打开结果查询
     * @param view
     */
    public static void openBidAssessResult(IFormView view){
        // This form's primary key is the project id; it is passed as the "projectid" custom
        // parameter and as the billid filter of the list opened in a new main tab.
        long projectId =  PdsCommonUtils.object2Long(view.getModel().getDataEntity().getPkValue());
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("projectid", projectId);
        QFilter qfilter = new QFilter("billid","=", projectId);
        OpenFormUtils.openListPage(view,"src_bidassess_biz",ShowType.MainNewTabPage,paramMap,qfilter,null);
    }

    /**
     * 打开尽调统计
     * @param view
     */
    public static void openBidAssessResultLog(IFormView view){
        // The log list opens only when the "projectid" custom parameter converts to a positive id.
        long projectId =  PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "projectid"));
        if (projectId > 0) {
            QFilter qFilter = new QFilter("projectf7", "=", projectId);
            OpenFormUtils.openListPage(view, "src_bidassess_log", ShowType.MainNewTabPage, null, qFilter, null);
        }
    }

    /**
     * 是否技术标并行
     * @param openType 开标顺序
     * @param entityName 单据实体名称
     *  4单信封并行
     * @return true 并行
     */
    public static boolean isParallelOpenTec(String openType, String entityName){
        // Only open type "4" can be parallel; for that type, technical parallel applies just to
        // src_bidassess bills.
        if(!"4".equals(openType)){
            return false;
        }

        if("src_bidassess".equals(entityName)){
            return true;
        }

        return false;
    }
    /**
     * 是否技术标并行
     * @param billObj
     *  4单信封并行
     * @return true 并行
     */
    public static boolean isParallelOpenTec(DynamicObject billObj){
      // Reads the open type and entity name from the bill itself.
      return isParallelOpenTec(billObj.getString("opentype"), billObj.getDataEntityType().getName());
    }

    /**
     * 是否商务标并行
     * @param openType 开标顺序
     * @param entityName 单据实体名称
     *  4单信封并行
     * @return true 并行
     */
    public static boolean isParallelOpenBiz(String openType, String entityName){
        // Business parallel applies just to src_compare bills, so for any one entity at most one
        // of the two parallel checks is true.
        if(!"4".equals(openType)){
            return false;
        }

        if("src_compare".equals(entityName)){
            return true;
        }

        return false;
    }
    /**
     * 是否商务标并行
     * @param billObj
     *  4单信封并行
     * @return true 并行
     */
    public static boolean isParallelOpenBiz(DynamicObject billObj){
        return isParallelOpenBiz(billObj.getString("opentype"), billObj.getDataEntityType().getName());
    }

    /**
     * 是否需要指标类型控制
     * @param billObj 单据对象
     * @return true 需要
     */
    public static boolean isNeedIndexTypeControl(DynamicObject billObj){
        // Only bid-assess and compare bills are subject to index-type control; other entities
        // return false without querying.
        String entityName = billObj.getDataEntityType().getName();
        if(!"src_bidassess".equals(entityName) && !"src_compare".equals(entityName)){
            return false;
        }
        long sourceFlowId = billObj.getLong("projectf7.srctype.id");
        long projectId = billObj.getLong("projectf7.id");
        // Reads isNeedIndexTypeControl from the same flow config, keyed by the project's source
        // flow and project id.
        return ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isNeedIndexTypeControl", false, projectId));
    }
}
