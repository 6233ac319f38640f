/*
 * Copies each tendering supplier's final rank, total score and business amount from the assessment
 * rows in the calculation context onto that bill's bid-opening supplier records, then saves them.
 * process loads the suppliers and groups both sets by a key chosen from the sum type.
 * setTenderSupplierValue then sorts each matching assessment group with shellSort, whose order
 * comes from isLargeThen, and takes the first row as the result. A supplier row with no matching
 * assessments gets rank 0 and zero amounts.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 定标排名计算（表单算法），主要用于：计算企业排名
 *
 */

public class SrcRankHandleLastRank implements ISrcRankResult {
	private static final long serialVersionUID = 1L;

	@Override
    public void process(SrcCalcContext context) {
        List<DynamicObject> assessList = context.getAllAssessList();

        // With no assessment rows there is nothing to copy, so no supplier record is loaded or
        // saved.
        if(null == assessList || assessList.size() == 0){
            return;
        }

        QFilter qfilter = new QFilter("billid", "=", context.getBillId());
        // Only suppliers flagged as tendering on this bill are updated.
        qfilter.and("istender", "=", "1");

        DynamicObject[] supplierRows = BusinessDataServiceHelper.load(
                "src_bidopensupplier",
                "suppliertype,supplier,package,currentrank,sumscore,bizamount",
                qfilter.toArray());

        if(supplierRows.length == 0){
            return;
        }

        Map<String, List<DynamicObject>> supplierMap = new HashMap<>(2);
        Map<String, List<DynamicObject>> assessMap = new HashMap<>(2);

        // Both maps must build the same key, or no supplier finds its assessments. Sum type 1 keys
        // by supplier id alone, so one supplier's rows across packages are ranked together. Types
        // 2 and 3 key by package id and supplier id joined with an underscore. Any other sum type
        // leaves both maps empty, and the loaded rows are saved unchanged.
        switch (context.getSumType()){
            case "1":
                supplierMap = Arrays.asList(supplierRows).stream()
                        .collect(Collectors.groupingBy(e -> e.getString("supplier.id")));
                assessMap = assessList.stream()
                        .collect(Collectors.groupingBy(e -> e.getString("supplier_id")));
                break;

            case "2":
                supplierMap = Arrays.asList(supplierRows).stream()
                        .collect(Collectors.groupingBy(e -> e.getString("package.id")+'_'+e.getString("supplier.id")));
                assessMap = assessList.stream()
                        .collect(Collectors.groupingBy(e -> e.getString("package_id")+'_'+e.getString("supplier_id")));
                break;

            case "3":
                supplierMap = Arrays.asList(supplierRows).stream()
                        .collect(Collectors.groupingBy(e -> e.getString("package.id")+'_'+e.getString("supplier.id")));
                assessMap = assessList.stream()
                        .collect(Collectors.groupingBy(e -> e.getString("package_id")+'_'+e.getString("supplier_id")));
                break;
        }

        // 这里设置排名来源为表单，则一定有评审量化标准的用户确定排名过程，这里只需要找到评审量化标准中相应包件和报价人员对应的最后排名
        // 分值也是
        setTenderSupplierValue(supplierMap, assessMap);

        // Saves every loaded supplier row, including rows that kept the default rank 0 and zero
        // amounts.
        PdsCommonUtils.saveDynamicObjects(supplierRows);
    }

    /**
     * 设置中标供应商属性
     * @param supplierMap
     * @param assessMap
     */
    protected void setTenderSupplierValue(Map<String, List<DynamicObject>> supplierMap, Map<String, List<DynamicObject>> assessMap){
        for (Map.Entry<String, List<DynamicObject>> entry : supplierMap.entrySet()) {
            // 获取对应包件和供应商的细粒度循环记录,获得排名汇总计算这个结果并找到最后排名并设置
            int currentRank = 0;
            BigDecimal sumScore = BigDecimal.ZERO;
            BigDecimal bizAmount = BigDecimal.ZERO;

            DynamicObject[] assessList = null;
            if(null != assessMap.get(entry.getKey())){
                assessList = assessMap.get(entry.getKey()).toArray(new DynamicObject[assessMap.get(entry.getKey()).size()]);
            }

            // 从小到大排序
            if(null != assessList && assessList.length > 0){
                shellSort(assessList);
                // After sorting, index 0 holds the lowest rank, or the highest score among rows
                // sharing that rank, so that row's values stand for the whole group.
                currentRank = assessList[0].getInt("rank");
                sumScore = assessList[0].getBigDecimal("sumscore");
                bizAmount = assessList[0].getBigDecimal("bizamount");
            }

            // 设置供应商中标属性
            for(DynamicObject obj: entry.getValue()){
                obj.set("sumscore", sumScore);
                obj.set("currentrank", currentRank);
                obj.set("bizamount", bizAmount);
            }
        }
    }

    /**
     * 从小到大排序
     * @param arrays
     */
    public void shellSort(DynamicObject[] arrays) {
        DynamicObject temp = null;
        int index = 0;
        // Shell sort with gaps halving from n/2 down to 1; a 5-element array is passed with gap 2,
        // then gap 1. Each pass is an insertion sort in which an element moves ahead of earlier
        // ones while isLargeThen says it belongs first. The array is sorted in place.
        for (int gap = arrays.length / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < arrays.length; i++) {
                temp = arrays[i];
                for (index = i - gap; index >= 0 && isLargeThen(temp, arrays[index], arrays); index -= gap) {
                    arrays[index + gap] = arrays[index];
                }
                // The write-back is skipped when nothing shifted, because temp is still in its
                // slot.
                if (index + gap != i) {
                    arrays[index + gap] = temp;
                }
            }
        }
    }

    /**
     * 排序: 排名有排名的算法，否则按照得分高的从小到大排位
     * @param obj1
     * @param obj2
     * @param arrays
     * @return
     */
    public boolean isLargeThen(DynamicObject obj1, DynamicObject obj2, DynamicObject[] arrays) {
        // Returns true when obj1 should come before obj2: rank 1 precedes rank 2, and at equal
        // rank a score of 90 precedes 80. Equal rank and equal score also return true, so ties are
        // moved and their order is not kept.
        int rank1 = obj1.getInt("rank");
        int rank2 = obj2.getInt("rank");

        // 排名小的在前
        if(rank1 < rank2){
            return true;
        }
        else if(rank1 > rank2){
            return false;
        }
        else {
            // 如果排名相等分高的在前
            BigDecimal score1 = obj1.getBigDecimal("sumscore");
            BigDecimal score2 = obj2.getBigDecimal("sumscore");
            if(score1.compareTo(score2)>=0){
                return true;
            }
            return false;
        }
    }
}
