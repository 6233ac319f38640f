/*
 * Fills in a delivery date for this project's src_purlistf7 rows that have none, using the maximum
 * date from SrcDateUtils, and saves them. A flag in the global context makes later calls with the
 * same global context skip the work.
 */
package kd.scm.src.common.calc;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 处理src_purlistf7的交货日期的计算类
 *
 *
 */
public class SrcCalcHandleDeliverTime implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
        if(calcContext.getGlobalContext().isHandleDeliverTime()) {
            return;
        }

        // purlist:入围表交货日期设置为最大时间
        Date deliverDate = SrcDateUtils.getMaxDate();
        boolean isChanged = false;
        QFilter deliverFilter = new QFilter("project.id", "=", calcContext.getBillId());
        // Only rows whose deliverdate is null are loaded, so dates already set are left as they
        // are.
        deliverFilter.and("deliverdate", "is null", deliverDate);
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
                "deliverdate", new QFilter[] { deliverFilter });
        if (purlistObjs != null && purlistObjs.length > 0) {
            isChanged = true;
            for (DynamicObject purlistObj : purlistObjs) {
                purlistObj.set("deliverdate", deliverDate);
            }
        }
        if (isChanged) {
            SaveServiceHelper.save(purlistObjs);
        }
        // The flag is set even when no row needed a date, so later calls skip the query.
        calcContext.getGlobalContext().setHandleDeliverTime(true);
    }
}
