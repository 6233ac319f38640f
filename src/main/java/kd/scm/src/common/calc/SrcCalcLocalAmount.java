/*
 * Converts the prices and amounts of each inquiry-detail row into the local currency, saves the
 * rows and reloads them through SrcCalcGetPurlist. A flag on the global context makes process do
 * this at most once per calculation run; the flag is set after the work is done.
 */
package kd.scm.src.common.calc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.SrcExchangeRateUtils;

/**
 * 处理本位币处理
 */

public class SrcCalcLocalAmount implements ISrcCalculate {

    @Override
    public void process(SrcCalcContext context) {

        // The rows were already converted in this run, and converting again would repeat the save
        // and the reload.
        if (context.getGlobalContext().isCalcLocalAmt()) {

            return;
        }

        calcLocalPriceAndAmount(context);

        if (null != context.getPurlistObjs() && context.getPurlistObjs().length > 0) {
            //对本位币进行更新
            SaveServiceHelper.save(context.getPurlistObjs());
            //重新获取询价明细

            SrcCalcGetPurlist handler = new SrcCalcGetPurlist();
            // Reloads the purchase list rows into the context so later steps see the saved local
            // values.
            handler.process(context);
        }

        context.getGlobalContext().setCalcLocalAmt(Boolean.TRUE);

    }


    /**
     * 计算本位币单价与金额
     *
     * @param context
     */
    public void calcLocalPriceAndAmount(SrcCalcContext context) {

        DynamicObject[] purlistObjs = context.getPurlistObjs();

        if (purlistObjs == null || purlistObjs.length == 0) {

            return;
        }

        Map<String, Object> paramMap = new HashMap<>(8);
        for (DynamicObject purlistObj : purlistObjs) {

            calcLocalPriceAndAmount(purlistObj, context.getLocCurrencyId(), paramMap);
        }

    }

    public void calcLocalPriceAndAmount(DynamicObject purlistObj, long locCurrencyId, Map<String, Object> paramMap) {

        // A row with no currency is treated as quoted in the local currency, so its currency is
        // set to the local currency id.
        long supCurrencyId = SrmCommonUtil.getPkValue(purlistObj.getDynamicObject("currency"));

        /* 默认为本位币*/
        if (supCurrencyId == 0) {

            supCurrencyId = locCurrencyId;
            purlistObj.set("currency_id", supCurrencyId);
        }

        purlistObj.set("loccurr_id", locCurrencyId);

        StringBuilder currMsgSb = new StringBuilder();
        Map<String, Object> cacheMap = new HashMap<>(8);
        // The rate is looked up per row with a fresh cache; each of the four conversions that
        // follow writes a local field from its source field, using the precision field named last.
        SrcExchangeRateUtils.getExchangeRate(purlistObj, currMsgSb, cacheMap);

        SrcExchangeRateUtils.setCalcLocalValue(purlistObj, "price", "locprice", "priceprecision");
        SrcExchangeRateUtils.setCalcLocalValue(purlistObj, "taxprice", "loctaxprice", "priceprecision");
        SrcExchangeRateUtils.setCalcLocalValue(purlistObj, "amount", "locamount", "amtprecision");
        SrcExchangeRateUtils.setCalcLocalValue(purlistObj, "taxamount", "loctaxamount", "amtprecision");
    }

}
