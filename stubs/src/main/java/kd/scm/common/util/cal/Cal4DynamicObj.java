// Replacement for a sibling module: recalculates an entry row's prices, amounts and tax from one changed value.
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Row fields: qty, price (without tax), taxprice, taxrate (percent), amount, tax, taxamount. The head
 * gives amtprecision (amounts, default 2), priceprecision (prices, default 6) and taxtype ("2": prices
 * are quoted without tax). Rounding is half up.
 */
public class Cal4DynamicObj {

    /** The quantity changed: amounts from the price the head quotes in. */
    public static void calEntryByQty(DynamicObject head, DynamicObject row) {
        if ("2".equals(head.getString("taxtype"))) {
            calEntryByPrice(head, row);
        } else {
            calEntryByTaxPrice(head, row);
        }
    }

    /** The price without tax given: tax price, amount, tax and amount with tax. */
    public static void calEntryByPrice(DynamicObject head, DynamicObject row) {
        BigDecimal price = row.getBigDecimal("price");
        BigDecimal amount = price.multiply(row.getBigDecimal("qty")).setScale(amtScale(head), RoundingMode.HALF_UP);
        BigDecimal tax = amount.multiply(rate(row)).setScale(amtScale(head), RoundingMode.HALF_UP);
        row.set("taxprice", price.multiply(BigDecimal.ONE.add(rate(row))).setScale(priceScale(head), RoundingMode.HALF_UP));
        setAmounts(row, amount, tax);
    }

    /** The price with tax given: price, amount with tax, amount and tax. */
    public static void calEntryByTaxPrice(DynamicObject head, DynamicObject row) {
        BigDecimal taxPrice = row.getBigDecimal("taxprice");
        BigDecimal taxAmount = taxPrice.multiply(row.getBigDecimal("qty")).setScale(amtScale(head), RoundingMode.HALF_UP);
        BigDecimal amount = taxAmount.divide(BigDecimal.ONE.add(rate(row)), amtScale(head), RoundingMode.HALF_UP);
        row.set("price", taxPrice.divide(BigDecimal.ONE.add(rate(row)), priceScale(head), RoundingMode.HALF_UP));
        setAmounts(row, amount, taxAmount.subtract(amount));
    }

    /** The amount without tax given: tax, amount with tax, and both prices from the quantity. */
    public static void calEntryByAmount(DynamicObject head, DynamicObject row) {
        BigDecimal amount = row.getBigDecimal("amount").setScale(amtScale(head), RoundingMode.HALF_UP);
        setAmounts(row, amount, amount.multiply(rate(row)).setScale(amtScale(head), RoundingMode.HALF_UP));
        setPrices(head, row);
    }

    /** The amount with tax given: amount, tax, and both prices from the quantity. */
    public static void calEntryByTaxAmount(DynamicObject head, DynamicObject row) {
        BigDecimal taxAmount = row.getBigDecimal("taxamount").setScale(amtScale(head), RoundingMode.HALF_UP);
        BigDecimal amount = taxAmount.divide(BigDecimal.ONE.add(rate(row)), amtScale(head), RoundingMode.HALF_UP);
        setAmounts(row, amount, taxAmount.subtract(amount));
        setPrices(head, row);
    }

    private static void setAmounts(DynamicObject row, BigDecimal amount, BigDecimal tax) {
        row.set("amount", amount);
        row.set("tax", tax);
        row.set("taxamount", amount.add(tax));
    }

    /** Unit prices from the amounts; a zero quantity leaves the prices as they are. */
    private static void setPrices(DynamicObject head, DynamicObject row) {
        BigDecimal qty = row.getBigDecimal("qty");
        if (qty.signum() != 0) {
            row.set("price", row.getBigDecimal("amount").divide(qty, priceScale(head), RoundingMode.HALF_UP));
            row.set("taxprice", row.getBigDecimal("taxamount").divide(qty, priceScale(head), RoundingMode.HALF_UP));
        }
    }

    private static BigDecimal rate(DynamicObject row) {
        return row.getBigDecimal("taxrate").divide(BigDecimal.valueOf(100));
    }

    private static int amtScale(DynamicObject head) {
        return head.get("amtprecision") == null ? 2 : head.getInt("amtprecision");
    }

    private static int priceScale(DynamicObject head) {
        return head.get("priceprecision") == null ? 6 : head.getInt("priceprecision");
    }
}
