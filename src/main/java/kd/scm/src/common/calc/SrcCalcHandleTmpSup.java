/*
 * Gives temporary supplier ids to this project's src_purlistf7 rows that have a supplier name but
 * no supplier id, marking them with supplier type src_supplier_tmp, and saves them; a flag in the
 * global context skips the work on later calls.
 */
package kd.scm.src.common.calc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 处理临时的供应商的计算类
 *
 *
 */
public class SrcCalcHandleTmpSup implements ISrcCalculate {

    @Override
    public void process(SrcCalcContext calcContext) {
        if(calcContext.getGlobalContext().isHandleTmpSup()) {
            return;
        }

        // purlist:临时供应商(寻源供货商)数据处理
        QFilter qFilter = new QFilter("project.id", "=", calcContext.getBillId())
                .and("supplier.id", "=", 0L)
                .and("suppliername", "!=", "");

        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
                "suppliertype,supplier,suppliername", new QFilter[] { qFilter });
        // When no row matches, the method returns before the flag is set, so a later call queries
        // again.
        if (purlistObjs == null || purlistObjs.length == 0) {
            return;
        }
        boolean haveChange = false;
        for (DynamicObject purlistObj : purlistObjs) {
            long supplierId = purlistObj.getLong("supplier.id");
            String supplierName = purlistObj.getString("suppliername");
            // The name is trimmed here, so a name made only of spaces, which the non-empty filter
            // lets through, is left unchanged.
            if (supplierId == 0L && supplierName != null && supplierName.trim().length() > 0) {

                supplierId = SrcCalcHelper.getTmpSupplierId(supplierName);
                purlistObj.set("suppliertype", "src_supplier_tmp");
                purlistObj.set("supplier_id", supplierId);
                haveChange = true;
            }
        }
        if (haveChange) {
            SaveServiceHelper.save(purlistObjs);
        }
        calcContext.getGlobalContext().setHandleTmpSup(Boolean.TRUE);
    }

}
