/*
 * Collects the suppliers of the context's project whose bid-opening rows have isaptitude set to 2,
 * and adds them to the context's no-pass map as sets of supplier ids. The grouping key depends on
 * the context's sum type: bill id plus package for types 2 and 3, bill id alone for any other
 * value.
 */
package kd.scm.src.common.calc;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 获取非资审通过供应商的计算类
 *
 *
 */
public class SrcCalcGetUnPassSupplier implements ISrcCalculate {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext calcContext) {
        getNoPassSupplierMap(calcContext);
    }

    /**
     * 获取资审未通过的供应商
     *
     * @param calcContext
     */
    protected void getNoPassSupplierMap(SrcCalcContext calcContext) {
        String entityName = "src_bidopensupplier";
        // The project's primary key is the billid filter, so only this project's bid-opening rows
        // are read.
        QFilter qfilters = new QFilter("billid", "=", SrmCommonUtil.getPkValue(calcContext.getProjectObj()));
        qfilters.and("isaptitude", "=", "2");

        String selectFields = "billid,package,suppliertype,supplier";
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields, qfilters.toArray());

        // With no matching rows the method returns before touching the map.
        if(null == rows || rows.size() == 0) {
            return;
        }

        switch(calcContext.getSumType()) {
            case "2": // 按标段、 按货源清单
            case "3":
                // Example: rows (bill 100, package 7, supplier 5) and (bill 100, package 8,
                // supplier 6) give key 100|7 with {5} and key 100|8 with {6}.
                Map<String, List<DynamicObject>> sumtypePackageMap = rows.stream().collect(Collectors.groupingBy(e -> e.getString("billid") + '|' + e.getString("package")));
                for(Map.Entry<String, List<DynamicObject>> sumtypePackage : sumtypePackageMap.entrySet()) {
                    String entrykey = sumtypePackage.getKey();
                    List<DynamicObject> entryValue = sumtypePackage.getValue();
                    Set<Long> supIdSet = entryValue.stream().map(e -> e.getLong("supplier")).collect(Collectors.toSet());
                    // computeIfAbsent keeps any set already stored under the key, so an existing
                    // entry is neither merged nor replaced.
                    calcContext.getNoPassSupplierMap().computeIfAbsent(entrykey, v -> new HashSet<>(supIdSet));
                }
                break;
            case "1": // 按整个项目
            default:
                // Any unlisted sum type falls through here; the example rows above would yield key
                // 100 with {5, 6}.
                Map<String, List<DynamicObject>> sumtypeSupplierMap = rows.stream().collect(Collectors.groupingBy(e -> e.getString("billid")));
                    for(Map.Entry<String, List<DynamicObject>> sumtypeSupplier : sumtypeSupplierMap.entrySet()) {
                        String entrykey = sumtypeSupplier.getKey();
                        List<DynamicObject> entryValue = sumtypeSupplier.getValue();
                        Set<Long> collect = entryValue.stream().map(e -> e.getLong("supplier")).collect(Collectors.toSet());
                        calcContext.getNoPassSupplierMap().computeIfAbsent(entrykey, v -> new HashSet<>(collect));
                    }
                break;
        }
    }
}
