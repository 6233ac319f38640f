// Replacement for a sibling module: ranking and rounding helpers of the price calculations.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class PdsCalculateUtils {

    /**
     * Ranks the groups by the sum of valueField over their rows, ascending (lowest first) or,
     * with isDesc, descending; equal sums share a rank. Each group gets {rank, value, isvalid},
     * isvalid "1" when the rank is within selectNum.
     */
    public static Map<String, Map<String, Object>> getRankMapFromGroupMap(Map<String, List<DynamicObject>> groupMap,
            String valueField, boolean isDesc, int selectNum) {
        Map<String, BigDecimal> sums = new HashMap<>(groupMap.size());
        for (Map.Entry<String, List<DynamicObject>> entry : groupMap.entrySet()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject row : entry.getValue()) {
                sum = sum.add(row.getBigDecimal(valueField));
            }
            sums.put(entry.getKey(), sum);
        }
        List<Map.Entry<String, BigDecimal>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> isDesc ? b.getValue().compareTo(a.getValue()) : a.getValue().compareTo(b.getValue()));
        Map<String, Map<String, Object>> rankMap = new LinkedHashMap<>(sorted.size());
        int rank = 0;
        BigDecimal last = null;
        for (int i = 0; i < sorted.size(); i++) {
            BigDecimal value = sorted.get(i).getValue();
            if (last == null || value.compareTo(last) != 0) {
                rank = i + 1;
                last = value;
            }
            Map<String, Object> valueMap = new HashMap<>(4);
            valueMap.put("rank", rank);
            valueMap.put("value", value);
            valueMap.put("isvalid", rank <= selectNum ? "1" : "0");
            rankMap.put(sorted.get(i).getKey(), valueMap);
        }
        return rankMap;
    }

    /** The value rounded half up to the unit's precision; unchanged without a unit. */
    public static BigDecimal setScaleByUnit(DynamicObject unitObj, BigDecimal value) {
        if (unitObj == null || value == null) {
            return value;
        }
        return value.setScale(unitObj.getInt("precision"), RoundingMode.HALF_UP);
    }
}
