/*
 * Supplies the score-task rows for the score detail ids that the view received as its "detailid"
 * custom parameter. processToReuslt builds the select list, filters on entry.subentry.id, and
 * picks the evaluation-task or score-task entity from the view's entity id. It returns the rows as
 * a flat collection inside a success Result. process does nothing, so callers must go through
 * processToReuslt.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.entity.Result;
import kd.scm.pds.common.enums.ResultEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 多供应商评分 - 评分查询数据
 *
 */
public class SrcScoreBySupQueryDataPlugin implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
    }

    @Override
    public <T> Result<T> processToReuslt(ExtPluginContext context) {
        // Sorts by supplier type, supplier, project, package and index type first, so each
        // supplier's rows come out together, then in entry sequence and detail id order.
        String orderStr = "suppliertype,supplier,project,package,indextype,entry.seq,entry.subentry.id";
        // 准备查询字段
        StringBuilder selectFields = new StringBuilder();
        buildSelectFields(selectFields);
        QFilter filter = buildQFilter(context);
        // Evaluation scoring reads src_evaluatetask and every other form reads src_scoretask; both
        // must expose the same field paths used in the select list.
        String entityName = SrcScoreFacade.isEvaluateScore(context.getView().getEntityId()) ? "src_evaluatetask" : "src_scoretask";
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName, selectFields.toString(), filter.toArray(), orderStr);
        // Flattening turns the aliases in the select list (billid, detailid, indexid and so on)
        // into the field names that readers of the result use.
        DynamicObjectCollection scoreTaskObjs = ORM.create().toPlainDynamicObjectCollection(dataSet);
        // Uses the raw Result constructor with an empty message, so the payload type is not
        // checked against T.
        Result<T> result = new Result(ResultEnums.SUCCESS.getCode(), "", scoreTaskObjs);
        return result;
    }

    /**
     * Appends the select list in header, entry and sub-entry groups, each with an alias where the
     * path would be ambiguous. Every piece except the last ends with a comma.
     */
    public void buildSelectFields(StringBuilder selectFields) {
        // 头
        selectFields.append("id billid,billno,billdate,scoretype,billstatus,bizstatus,");
        selectFields.append("project.id bidbillid,project.billno bidbillno,project.bidname bidname,");
        selectFields.append("project,package,indextype,org,");
        selectFields.append("suppliertype,supplier,supplier.name suppliername,suppliercode,sumscore,");
        // 行
        selectFields.append("entry.index.id entryid,entry.index index,entry.sysscore sysscore,entry.manscore manscore,");
        selectFields.append("entry.veto veto,billindexscore indexweight,entry.finalscore finalscore,");
        selectFields.append("entry.indexscored indexscored,entry.indexrule indexrule,entry.indexdimension indexdimension,");
        selectFields.append("entry.isthreshold isthreshold,entry.threshold threshold,");
        // 行对应的评审信息
        selectFields.append("entry.subentry.id detailid,entry.subentry.scorer scorer,entry.subentry.value value,");
        selectFields.append("entry.subentry.scorerveto scorerveto,entry.subentry.score score,");
        selectFields.append("entry.subentry.scorerweight scorerweight,entry.subentry.scorerscore scorerscore,");
        selectFields.append("entry.subentry.note note,entry.subentry.reason reason,");
        selectFields.append("entry.subentry.scorerscored scorerscored,entry.subentry.isautoscore isautoscore,entry.subentry.isfitted isfitted,");
        // This last piece has no trailing comma, so any field added after it needs a leading
        // comma.
        selectFields.append("entry.subentry.subindex indexid");
    }

    /**
     * When "detailid" is absent or not a List, the filter uses an empty id list.
     */
    public QFilter buildQFilter(ExtPluginContext context) {
        FormShowParameter param = context.getView().getFormShowParameter();
        Object detailIdObj = param.getCustomParam("detailid");
        List<Long> detailIdSet = new ArrayList<>();
        if (detailIdObj instanceof List) {
            // Unchecked cast: the element type is not verified, so the list must really hold Long
            // ids.
            detailIdSet = (List<Long>) detailIdObj;
        }
        QFilter filter = new QFilter("entry.subentry.id", "in", detailIdSet);
        return filter;
    }

}
