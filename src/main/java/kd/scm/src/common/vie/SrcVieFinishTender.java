/*
 * At bid finish, marks the suppliers that took part in the current turns and vie turns as tendered
 * and quoted in their src_bidopensupplier rows. It also copies each supplier's IP from the bid
 * detail. Detail rows are read with a plain query and reduced to one row per supplier id. That map
 * both limits which bid-open rows are loaded and supplies the IP for each of them. The updated
 * rows go to SrcVieFacade.setFinishData under tenderid.
 */
package kd.scm.src.common.vie;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 投标文件处理
 */
public class SrcVieFinishTender implements ISrcVieFinish {

    /**
     * 将本轮参与竞标的供应商在src_bidopensupplier中更新为已投标、已报价
     */
    @Override
    public void process(PdsVieContext context) {

        // 查询本轮竞标明细中的供应商
        QFilter quoteFilter = new QFilter("project", "=", context.getProjectId()).and("turns", "=", context.getTurns()).and("vieturns", "=", context.getVieturns());
        DynamicObjectCollection quoteRows = QueryServiceHelper.query("src_vie_detailf7", "suppliertype,supplier.id,supplierip", quoteFilter.toArray());
        if (quoteRows == null || quoteRows.size() == 0) {
            return;
        }

        // groupingBy keeps every row per supplier, and collectingAndThen reduces each list to its
        // first row. For example, if one supplier has detail rows with IPs A and then B, the map
        // holds A.
        Map<Long, DynamicObject> supplierMap =
                quoteRows.stream().collect(Collectors.groupingBy(e -> e.getLong("supplier.id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        // 未投标的供应商更新为已投标、已报价，并同步供应商IP
        QFilter supFilter =
                new QFilter("billid", "=", context.getProjectId()).and("supplier", "in", supplierMap.keySet()).and("istender", "=", "0");
        String selectFields = "istender,isquote,supplierip,supplier.id";
        // Only rows still at istender 0 are loaded, so suppliers already marked keep their
        // existing IP and flags.
        DynamicObject[] tenderObjs = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields, new QFilter[] {supFilter});
        for (DynamicObject tenderObj : tenderObjs) {
            tenderObj.set("istender", "1");
            tenderObj.set("isquote", "1");
            DynamicObject obj = supplierMap.get(tenderObj.getLong("supplier.id"));
            tenderObj.set("supplierip", obj.get("supplierip"));
        }
        // 变更数据处理
        SrcVieFacade.setFinishData(context, "tenderid", tenderObjs);
    }

}
