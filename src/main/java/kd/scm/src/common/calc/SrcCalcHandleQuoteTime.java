/*
 * Stamps the current time as the quote date on this project's src_purlistf7 rows that have none
 * and saves them; a flag in the global context makes later calls skip the work.
 */
package kd.scm.src.common.calc;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 处理src_purlistf7的报价日期的计算类
 *
 */
public class SrcCalcHandleQuoteTime implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
        if(calcContext.getGlobalContext().isHandleQuoteTime()) {
            return;
        }
        // purlist:入围表报价日期设置为现在
        Date quoteDate = TimeServiceHelper.now();
        boolean isChanged = false;

        QFilter quoteFilter = new QFilter("project.id", "=", calcContext.getBillId());
        quoteFilter.and("quotedate", "is null", quoteDate);
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
                "quotedate", new QFilter[] { quoteFilter });
        if (purlistObjs != null && purlistObjs.length > 0) {
            isChanged = true;
            for (DynamicObject purlistObj : purlistObjs) {
                purlistObj.set("quotedate", quoteDate);
            }
        }
        if (isChanged) {
            SaveServiceHelper.save(purlistObjs);
        }
        // The flag is set even when no row needed a date.
        calcContext.getGlobalContext().setHandleQuoteTime(true);
    }
}
