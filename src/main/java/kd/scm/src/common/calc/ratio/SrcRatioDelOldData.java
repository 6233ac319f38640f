/*
 * Removes or blanks the src_decisionsumsup rows of the comparison bill before results are
 * recomputed. Rows whose id matches a winning supplier object in the context are left out of both
 * steps. Deletion runs first and clearing second, and both start from the same base filter built
 * by getQFilter. For src_predecision every matching row is deleted and clearing is skipped. For
 * other entities only rows whose two pre-amounts are zero are deleted, and rows with a positive
 * pre-amount keep their record but lose their amounts and ratios.
 */
package kd.scm.src.common.calc.ratio;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * @description 删除/清空旧数据
 */
public class SrcRatioDelOldData implements ISrcRatioResult {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {

        // 1.删除符合条件的历史数据
        this.deleteInvalidData(context);

        // 2.清空符合条件的历史数据
        this.clearInvalidData(context);
    }

    /**
     * @description 1.删除旧数据：非预定标单据时只删除预分摊金额为0的数据
     * @param context 计算上下文
     */
    protected void deleteInvalidData(SrcCalcContext context) {

        QFilter qfilter = getQFilter(context);

        // Outside src_predecision, a row survives deletion when its preamount or pretaxamount is
        // nonzero, so that clearInvalidData can blank it instead of removing it.
        if (!context.getEntityName().equals("src_predecision")) {
            qfilter.and("preamount", "=", Long.valueOf(0));
            qfilter.and("pretaxamount", "=", Long.valueOf(0));
        }

        DeleteServiceHelper.delete("src_decisionsumsup", qfilter.toArray());
    }

    /**
     * @description 2.清空数据：存在预分摊金额的数据，清空其金额与比例
     * @param context 计算上下文
     */
    protected void clearInvalidData(SrcCalcContext context) {

        // For src_predecision, deleteInvalidData has already removed every row matched by the base
        // filter, so clearing has nothing to act on.
        if (context.getEntityName().equals("src_predecision")) {
            return;
        }

        QFilter qfilter = getQFilter(context);
        // Selects rows where either pre-amount is above zero.
        qfilter.and(
                new QFilter("preamount", ">",
                        Long.valueOf(0)).or("pretaxamount", ">",
                                Long.valueOf(0)));
        // Only the four fields that are reset are loaded, because they are the only values written
        // back.
        String selectFields =
                "amount" + "," + "orderratio" + ","
                        + "taxamount" + "," + "orderratio1";

        DynamicObject[] rows =
                BusinessDataServiceHelper.load("src_decisionsumsup", selectFields,
                        qfilter.toArray());

        if (rows.length == 0) {
            return;
        }

        // Each loaded row has both amounts and both ratios set to null, and all rows are then
        // saved in one batch.
        for (DynamicObject row : rows) {
            row.set("amount", null);
            row.set("orderratio", null);
            row.set("taxamount", null);
            row.set("orderratio1", null);
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }

    /**
     * @description 获取查询条件
     * @param context
     * @return QFilter
     */
    private QFilter getQFilter(SrcCalcContext context) {

        // compBillId is set by the init stage. When winning suppliers exist, their ids are
        // collected into a set and excluded, so those rows are neither deleted nor cleared. With
        // no winning suppliers, the filter covers every row of the bill.
        QFilter qfilter = new QFilter("billid", "=", context.getCompBillId());
        if (context.getWinSupplierObjs() != null && context.getWinSupplierObjs().length > 0) {

            Set<Long> idSet = Arrays.asList(context.getWinSupplierObjs()).stream()
                    .map(e -> e.getLong("id")).collect(Collectors.toSet());
            qfilter.and("id", "not in", idSet);
        }
        return qfilter;
    }

}
