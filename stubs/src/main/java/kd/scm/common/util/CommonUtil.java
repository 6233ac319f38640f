// Replacement for a sibling module: unit conversion of quantities and splitting of keys.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class CommonUtil {

    /** The pieces of a text cut at each occurrence of the separator (taken literally). */
    public static Object[] str2objs(String text, String separator) {
        if (text == null || text.isEmpty()) {
            return new Object[0];
        }
        return text.split(java.util.regex.Pattern.quote(separator), -1);
    }

    /**
     * The quantity in the source unit converted into the destination unit. Conversions are records of
     * bd_measureunitconv (material, optional; srcunit; desunit; numerator; denominator: one source
     * unit is numerator/denominator destination units), used either way round; a conversion for the
     * material is preferred to a general one. Same unit, no unit or no conversion: the quantity as is.
     * The result is rounded to the destination unit's precision when it has one.
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal qty, DynamicObject desUnit) {
        if (qty == null || srcUnit == null || desUnit == null) {
            return qty;
        }
        long src = DynamicObject.toLong(srcUnit.getPkValue());
        long des = DynamicObject.toLong(desUnit.getPkValue());
        if (src == des) {
            return qty;
        }
        long materialId = material == null ? 0L : DynamicObject.toLong(material.getPkValue());
        BigDecimal[] factor = null;
        for (DynamicObject conv : MemoryStore.get().records("bd_measureunitconv")) {
            long convMaterial = conv.getLong("material");
            if (convMaterial != 0L && convMaterial != materialId || factor != null && convMaterial == 0L) {
                continue;
            }
            BigDecimal numerator = conv.getBigDecimal("numerator");
            BigDecimal denominator = conv.getBigDecimal("denominator");
            if (conv.getLong("srcunit") == src && conv.getLong("desunit") == des) {
                factor = new BigDecimal[] {numerator, denominator};
            } else if (conv.getLong("srcunit") == des && conv.getLong("desunit") == src) {
                factor = new BigDecimal[] {denominator, numerator};
            }
        }
        if (factor == null || factor[1].signum() == 0) {
            return qty;
        }
        BigDecimal result = qty.multiply(factor[0]).divide(factor[1], 10, RoundingMode.HALF_UP);
        DynamicObject unit = MemoryStore.resolve(desUnit);
        if (unit.containsProperty("precision")) {
            return result.setScale(unit.getInt("precision"), RoundingMode.HALF_UP);
        }
        return result.stripTrailingZeros();
    }
}
