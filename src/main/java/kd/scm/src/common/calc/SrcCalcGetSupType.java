/*
 * Builds a map from supplier id to supplier type out of the purlist rows already in the context,
 * and stores a map in every case, empty when no rows were loaded.
 */
package kd.scm.src.common.calc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 获取供应商类型的计算类
 *
 *
 */
public class SrcCalcGetSupType implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
        Map<String, String> supTypeMap = new HashMap<>(16);
        if(calcContext.getPurlistObjs() != null) {
            // Joining id and type with '|' lets the set drop repeated pairs, e.g. two rows for
            // supplier 5 with one type give one key, before the map is filled.
            Set<String> supTypeSet = Arrays.stream(calcContext.getPurlistObjs())
                    .map(e -> e.getString("supplier.id") + '|' +  e.getString("suppliertype"))
                    .collect(Collectors.toSet());

            for(String key : supTypeSet) {
                String[] keys = key.split("\\|");
                supTypeMap.put(keys[0], keys[1]);
            }
        }
        calcContext.setSupTypeMap(supTypeMap);
    }
}
