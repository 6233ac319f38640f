/*
 * Runs the score query with the select list and filter built by earlier steps, reading evaluation
 * tasks in the evaluation-assist view and score tasks otherwise, and stores the flat rows in the
 * context.
 */
package kd.scm.src.common.score.prepare;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * SrcScore 根据qfilter，查询需要的数据
 * 可以通过 SrcScoreContext结果集 获取查询的数据
 */
public class SrcScoreQueryData implements ISrcScoreQueryData {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreContext context) {
        // Entries follow entry sequence and sub-entry id within the same date, supplier, project,
        // package and index type.
        String orderStr = "billdate,suppliertype,supplier,project,package,indextype,entry.seq,entry.subentry.id";
        String entityName = "src_evaluateassist".equals(context.getView().getEntityId())
                ? "src_evaluatetask"
                : "src_scoretask";
        DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), entityName,
                context.getSelectFields().toString(), context.getScoreQFilter().toArray(), orderStr);
        DynamicObjectCollection scoreTaskObjs = ORM.create().toPlainDynamicObjectCollection(dataSet);

        // An empty result is stored as null, which the loading step treats as nothing to show.
        if (null != scoreTaskObjs && scoreTaskObjs.size() > 0)
            context.setScoreObjs(scoreTaskObjs);
        else {
            context.setScoreObjs(null);
        }
    }

}
