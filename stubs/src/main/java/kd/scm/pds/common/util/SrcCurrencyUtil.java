// Replacement for a sibling module: amounts rounded to the precision of their currency.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Currencies are records of entity bd_currency (amtprecision, priceprecision). */
public class SrcCurrencyUtil {

    /**
     * The amount rounded half up to the amount precision of the currency; precisions read are
     * kept in the map by currency id. A null amount gives 0, an unknown currency leaves it as is.
     */
    public static BigDecimal convertAmountMoneyByCurr(BigDecimal amount, String currencyId, Map<String, Integer> precisionMap) {
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        Integer precision = precisionMap.get(currencyId);
        if (precision == null) {
            DynamicObject currency = BusinessDataServiceHelper.loadSingle(DynamicObject.toLong(currencyId), "bd_currency");
            precision = currency == null ? -1 : currency.getInt("amtprecision");
            precisionMap.put(currencyId, precision);
        }
        return precision < 0 ? amount : amount.setScale(precision, RoundingMode.HALF_UP);
    }
}
