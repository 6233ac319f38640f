/*
 * Recomputes the local amount and local tax amount on each bid-assessment business row of the
 * current project by summing the purchase-list lines that match it. It also copies the supplier IP
 * and supplier code from bid-open supplier rows, then saves all rows together. process loads the
 * three data sets first and returns early when there is nothing to update or nothing to sum. The
 * context's sum type chooses how purchase-list lines are grouped. A purchase-list line counts only
 * when it is not discarded and is in the opened, decided or signed status.
 */
package kd.scm.src.common.calc.total;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.rank.SrcRankFacade;

/**
 * @Description: 汇总采购清单金额并回写供应商IP
 **/
public class SrcTotalHandleSumAmount implements ISrcTotalResult {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context){
        DynamicObject[] resultRows = getUpdateRows(context);
        Map<Long, DynamicObject> supplierIpMap = getSupplierIpMap(context);
        DynamicObjectCollection purlistRows = getPurlistRows(context);
        if(0 == resultRows.length || 0 == purlistRows.size()){
            return;
        }
        List<DynamicObject> rows = null;
        SrcRankFacade.getPkgSchemeInfo(context);
        SrcRankFacade.resetPkgSchemeInfo(context);
        for(DynamicObject resultRow : resultRows){
            // Sum type "1" matches lines by supplier only, "2" by supplier and package, and "3" by
            // supplier and the single purchase-list line the result row points to; e.g. under "2"
            // a supplier quoting on packages A and B gets one total per package row.
            switch (context.getSumType()) {
                case "1":// 整个项目
                    rows = purlistRows.stream().filter(e -> e.getLong("supplier.id") == resultRow.getLong("supplier.id")).collect(Collectors.toList());
                    break;
                case "2":// 分包
                    rows = purlistRows.stream().filter(e -> (e.getLong("supplier.id") == resultRow.getLong("supplier.id") && e.getLong("package.id") == resultRow.getLong("package.id"))).collect(Collectors.toList());
                    break;
                case "3": // 不合并
                    rows = purlistRows.stream().filter(e -> (e.getLong("supplier.id") == resultRow.getLong("supplier.id") && e.getLong("id") == resultRow.getLong("purlist.id"))).collect(Collectors.toList());
                    break;
            }
            // When a known sum type finds no matching line, the row keeps the amounts it was
            // loaded with.
            if(null != rows && rows.size() > 0){
                sumAmountAndSetValue(resultRow, rows);
            }

            // The supplier IP and code are refreshed for every result row, whether or not any
            // amounts matched.
            updateSupplierIP(resultRow, supplierIpMap);
        }

        /* 保存 */
        PdsCommonUtils.saveDynamicObjects(resultRows);
    }

    /**
     * Rows whose supplier has no bid-open supplier entry keep their current IP and code.
     */
    private void updateSupplierIP(DynamicObject resultRow, Map<Long, DynamicObject> supplierIpMap) {
        long supplierId = resultRow.getLong("supplier.id");
        DynamicObject obj = supplierIpMap.get(supplierId);
        if(null != obj){
            resultRow.set("supplierip", obj.getString("supplierip"));
            resultRow.set("suppliercode", obj.getString("suppliercode"));
        }
    }

    /**
     * Each column is summed on its own, starting from zero; two lines of 100.00 and 50.50 give
     * 150.50.
     */
    private void sumAmountAndSetValue(DynamicObject resultRow, List<DynamicObject> rows) {
        BigDecimal locAmount =  rows.stream().map(e -> e.getBigDecimal("locamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal locTaxAmount =  rows.stream().map(e -> e.getBigDecimal("loctaxamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        resultRow.set("locamount", locAmount);
        resultRow.set("loctaxamount", locTaxAmount);
    }

    /**
     * Loads full, editable src_bidassess_biz objects with every field returned by getSelectfields,
     * so that they can be changed and saved back.
     */
    private DynamicObject[] getUpdateRows(SrcCalcContext context) {
        String selectFields = DynamicObjectUtil.getSelectfields("src_bidassess_biz", false);
        QFilter qfilters = new QFilter("billid", "=", context.getProjectObj().getPkValue());
        return BusinessDataServiceHelper.load("src_bidassess_biz", // 单据标识
                selectFields,
                qfilters.toArray());
    }

    /**
     * The query returns read-only rows; the project filter uses "in" with the project's key value.
     */
    private DynamicObjectCollection getPurlistRows(SrcCalcContext context){
        String selectFields = "id,suppliertype,supplier.id,package.id,purlist.id,locamount,loctaxamount";
        QFilter purlistFilter = new QFilter("project.id", "in", SrmCommonUtil.getPkValue(context.getProjectObj()))
                .and("isdiscarded", "=", "0")
                .and("entrystatus", "in", Arrays.asList(ProjectStatusEnums.OPENED.getValue(), ProjectStatusEnums.DECIDED.getValue(), ProjectStatusEnums.SIGNED.getValue()));
        return QueryServiceHelper.query("src_purlistf7", selectFields, purlistFilter.toArray());
    }

    /**
     * Only bid-open supplier rows of this project that have a supplier IP are read; when there are
     * none, an empty map is returned and no result row is changed by updateSupplierIP.
     */
    private Map<Long, DynamicObject> getSupplierIpMap(SrcCalcContext context){
        String selectFields = "suppliertype,supplier.id,supplierip,suppliercode";
        QFilter qfilters = new QFilter("billid", "=", context.getProjectObj().getPkValue());
        qfilters.and("supplierip", "!=", ' ');
        qfilters.and("supplierip", "is not null", "");

        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", selectFields, qfilters.toArray());
        if(rows.size() == 0){
            return Collections.emptyMap();
        }

        // When several rows exist for one supplier, the one the query returned first wins; e.g.
        // two rows for supplier 42 keep the first.
        return rows.stream().collect(Collectors.groupingBy(e -> e.getLong("supplier.id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }
}
