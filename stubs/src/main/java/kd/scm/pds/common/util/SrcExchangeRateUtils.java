// Replacement for a sibling module: exchange rates and local-currency values of quote rows.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Rates are records of entity bd_exrate: exratetable (rate table id), sourcecurrency,
 * targetcurrency, rate (1 source = rate target) and effectdate (from when it holds). Currencies
 * are records of bd_currency (number, name, amtprecision, priceprecision); an org (bos_org) names
 * its rate table in "exratetable".
 */
public class SrcExchangeRateUtils {

    /** The rate table of the org; 0 when it names none. */
    public static long getRateTableIdByOrg(long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        return org == null ? 0L : refId(org, "exratetable");
    }

    /**
     * Sets "exrate" of the row: the rate from its currency to its local currency (loccurr) in its
     * rate table (any table when it has none) on its rate date (today when it has none); 1 for the
     * same currency. A missing rate adds a line to the message and leaves the row's rate as it is.
     */
    public static BigDecimal getExchangeRate(DynamicObject row, StringBuilder message, Map<String, Object> cacheMap) {
        long from = refId(row, "currency");
        long to = refId(row, "loccurr");
        BigDecimal rate = BigDecimal.ONE;
        if (from != 0L && to != 0L && from != to) {
            long table = refId(row, "exratetable");
            Date date = row.getDate("exratedate") == null ? TimeServiceHelper.now() : row.getDate("exratedate");
            String key = from + "_" + to + "_" + table + "_" + new SimpleDateFormat("yyyyMMdd").format(date);
            rate = (BigDecimal) cacheMap.get(key);
            if (rate == null) {
                rate = findRate(from, to, table, date);
                if (rate == null) {
                    BigDecimal inverse = findRate(to, from, table, date);
                    rate = inverse == null || inverse.signum() == 0 ? null : BigDecimal.ONE.divide(inverse, 10, RoundingMode.HALF_UP);
                }
                if (rate != null) {
                    cacheMap.put(key, rate);
                }
            }
            if (rate == null) {
                message.append(ResManager.loadKDString("未找到币别%1$s到%2$s的汇率。", "SrcExchangeRateUtils_0", "scm-pds-common",
                        currencyName(from), currencyName(to))).append("\r\n");
                return null;
            }
        }
        row.set("exrate", rate);
        return rate;
    }

    /** Sets locField to valueField times the row's rate, rounded half up to precisionField of the local currency. */
    public static void setCalcLocalValue(DynamicObject row, String valueField, String locField, String precisionField) {
        BigDecimal value = row.getBigDecimal(valueField).multiply(row.getBigDecimal("exrate"));
        DynamicObject currency = BusinessDataServiceHelper.loadSingle(refId(row, "loccurr"), "bd_currency");
        if (currency != null) {
            value = value.setScale(currency.getInt(precisionField), RoundingMode.HALF_UP);
        }
        row.set(locField, value);
    }

    private static BigDecimal findRate(long from, long to, long table, Date date) {
        DynamicObject best = null;
        for (DynamicObject record : MemoryStore.get().records("bd_exrate")) {
            Date effect = record.getDate("effectdate");
            if (refId(record, "sourcecurrency") != from || refId(record, "targetcurrency") != to
                    || table != 0L && refId(record, "exratetable") != table || effect != null && effect.after(date)) {
                continue;
            }
            if (best == null || effect != null && (best.getDate("effectdate") == null || effect.after(best.getDate("effectdate")))) {
                best = record;
            }
        }
        return best == null ? null : best.getBigDecimal("rate");
    }

    private static String currencyName(long currencyId) {
        DynamicObject currency = BusinessDataServiceHelper.loadSingle(currencyId, "bd_currency");
        return currency == null ? String.valueOf(currencyId) : currency.getString("name");
    }

    /** The id a reference field names, set as "<field>_id" or as the field itself. */
    private static long refId(DynamicObject obj, String field) {
        long id = DynamicObject.toLong(obj.get(field + "_id"));
        return id != 0L ? id : DynamicObject.toLong(obj.get(field));
    }
}
