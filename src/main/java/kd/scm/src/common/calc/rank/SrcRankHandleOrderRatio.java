/*
 * Sets the order ratio, a share out of 100, on quotation rows grouped by quotation line. process
 * skips the fixed ratio type and sources that do not match this job. It keeps rows whose result is
 * in the context's ratio result set and groups them by line. For ratio type 9 a group only gets
 * 100 on rows still at zero. Otherwise allocateRatio assigns configured ratios by rank and returns
 * what is left of 100, and allocateSurplusRatio spreads that remainder to the first row, by weight
 * or evenly. Rows are changed in memory and not saved here.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * 排名作业接口实现类：计算订货比例
 *
 */
public class SrcRankHandleOrderRatio implements ISrcRankResult {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        // 订货比例类型为固定时不做作业
        if ("1".equals(context.getRatioType())) {
            return;
        }

        // 应用匹配
        boolean isUpdateResult = ExtFilterUtils.isMatchSourceTypeAndSourceFlow(SrcCalcHelper.convertContext(context),
            this.getClass().getName(), ISrcRankResult.class.getSimpleName());
        if (!isUpdateResult) { // 校验应用匹配（来源+方案决定是否执行该作业）
            return;
        }

        List<DynamicObject> rows = context.getPurlistList();
        if (Objects.isNull(rows)) {
            return;
        }
        // Sorting by line id and then by result fixes the order inside each group, which decides
        // which row is first and which is last when the remainder is handed out. Every group has
        // at least one row, so get(0) below always finds a row.
        Map<Long, List<DynamicObject>> purlistMap =
                rows.stream().filter(e -> context.getRatioResultSet().contains(e.getString("result"))).
                    sorted(Comparator.comparing(row -> ((DynamicObject) row).getLong("purlist.id"))
                        .thenComparing(row -> ((DynamicObject) row).getString("result")))
                    .collect(Collectors.groupingBy(e -> e.getLong("purlist.id")));
        for (Map.Entry<Long, List<DynamicObject>> entry : purlistMap.entrySet()) {
            // 所有订货比例之和
            if ("9".equals(context.getRatioType())) {
                allocateRatioHundred(context, entry.getValue());
                continue;
            }
            BigDecimal surplusRatio = allocateRatio(context, entry.getValue());
            allocateSurplusRatio(context, entry.getValue(), surplusRatio);
        }
    }

    /**
     * 分配订货比例
     *
     * @param context 计算上下文
     * @param rows 业务数据
     * @return 剩余未分配的订货比例
     */
    private BigDecimal allocateRatio(SrcCalcContext context, List<DynamicObject> rows) {
        // Starts from 100 and subtracts each assigned ratio; with ranks 1 and 2 configured at 60
        // and 30, the result is 10. If the configured ratios exceed 100, the result is negative.
        BigDecimal surplusRatio = BigDecimal.TEN.multiply(BigDecimal.TEN);
        // The ratio key is read from the first row and used for every row in the group.
        long keyId = SrmCommonUtil.getPkValue(rows.get(0).getDynamicObject(context.getRatioKeyField()));
        for (DynamicObject row : rows) {
            int rank = row.getInt("rank");
            // The lookup key is the key id, a vertical bar and the formatted rank. A row whose key
            // has no entry keeps its existing ratio and reduces nothing.
            String key = String.valueOf(keyId) + '|' + SrcWinruleUtils.formatInt(rank, false);
            BigDecimal orderRatio = (BigDecimal) context.getOrderRatioMap().get(key);
            if (null != orderRatio) {
                row.set("orderratio", orderRatio);
                surplusRatio = surplusRatio.subtract(orderRatio);
            }
        }
        return surplusRatio;
    }

    /**
     * 所有订货比例之和
     *
     * @param context 计算上下文
     * @param rows 业务数据
     */
    private void allocateRatioHundred(SrcCalcContext context, List<DynamicObject> rows) {
        BigDecimal hundred = BigDecimal.TEN.multiply(BigDecimal.TEN);
        for (DynamicObject row : rows) {
            BigDecimal orderRatio = row.getBigDecimal("orderratio");
            // Only rows still at zero are raised to 100; a row with any other ratio keeps it.
            if (orderRatio.compareTo(BigDecimal.ZERO) == 0) {
                row.set("orderratio", hundred);
            }
        }
    }

    /**
     * 计算剩余未分配的订货比例
     *
     * @param context 计算上下文
     * @param rows 业务数据
     * @param surplusRatio 剩余未分配订货比例
     */
    private void allocateSurplusRatio(SrcCalcContext context, List<DynamicObject> rows, BigDecimal surplusRatio) {
        long keyId = SrmCommonUtil.getPkValue(rows.get(0).getDynamicObject(context.getRatioKeyField()));
        // The remainder type is configured per key id and defaults to 1 when missing. Nothing is
        // spread when the remainder is exactly zero or the type is 9. A negative remainder is
        // spread like a positive one and lowers the ratios.
        String surplusType = PdsCommonUtils.object2String(context.getSurplusRatioMap().get(keyId), "1");
        if (surplusRatio.compareTo(BigDecimal.ZERO) == 0 || Objects.equals(surplusType, "9")) {
            return;
        }
        switch (surplusType) {
            case "2":
                // 按权重分配
                allocateSurplusRatioByWeight(context, rows, surplusRatio);
                break;
            case "3":
                // 按供应商数量平均
                allocateSurplusRatioByAverage(context, rows, surplusRatio);
                break;
            case "1":
            default:
                // 第一一级分配
                allocateSurplusRatioByFirst(context, rows, surplusRatio);
                break;
        }
    }

    /**
     * 剩余比例全部分配给第一级
     *
     * @param context 计算上下文
     * @param rows 业务数据
     * @param surplusRatio 剩余未分配订货比例
     */
    private void allocateSurplusRatioByFirst(SrcCalcContext context, List<DynamicObject> rows, BigDecimal surplusRatio) {
        // The first row in the group's sorted order receives the whole remainder.
        BigDecimal firstOrderratio = rows.get(0).getBigDecimal("orderratio").add(surplusRatio);
        rows.get(0).set("orderratio", firstOrderratio);
    }

    /**
     * 剩余比例按权重分配:当前订货比例*剩余比例/(100-剩余比例)
     *
     * @param context 计算上下文
     * @param rows 业务数据
     * @param surplusRatio 剩余未分配订货比例
     */
    private void allocateSurplusRatioByWeight(SrcCalcContext context, List<DynamicObject> rows, BigDecimal surplusRatio) {
        // The weight base is 100 minus the remainder, which is the sum of ratios already assigned.
        // If that is zero, the remainder is shared out evenly instead.
        BigDecimal totalOrderRatio = BigDecimal.TEN.multiply(BigDecimal.TEN).subtract(surplusRatio);
        if (totalOrderRatio.compareTo(BigDecimal.ZERO) == 0) {
            allocateSurplusRatioByAverage(context, rows, surplusRatio);
            return;
        }
        // The remainder used for each share stays fixed, while surplusRatio counts down what has
        // not yet been handed out. With ratios 60 and 30 and a remainder of 10, the base is 90:
        // the shares are 6.67 and 3.33, which gives 66.67 and 33.33.
        BigDecimal allocatableSurplusRatio = surplusRatio;
        int index = 0;
        for (DynamicObject row : rows) {
            BigDecimal currentOrderRatio = row.getBigDecimal("orderratio");
            BigDecimal weightSurplusRatio =
                    allocatableSurplusRatio.multiply(currentOrderRatio).divide(totalOrderRatio, 2,
                        BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal weightOrderRatio = currentOrderRatio.add(weightSurplusRatio);
            row.set("orderratio", weightOrderRatio);
            surplusRatio = surplusRatio.subtract(weightSurplusRatio);
            // Rounding leftovers go to the last row, so the added amounts sum exactly to the
            // remainder.
            if (index == rows.size() - 1 && surplusRatio.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal lastOrderRatio = row.getBigDecimal("orderratio").add(surplusRatio);
                row.set("orderratio", lastOrderRatio);
            }
            index++;
        }
    }

    /**
     * 剩余比例按供应商数量平均分配
     *
     * @param context 计算上下文
     * @param rows 业务数据
     * @param surplusRatio 剩余未分配订货比例
     */
    private void allocateSurplusRatioByAverage(SrcCalcContext context, List<DynamicObject> rows,
            BigDecimal surplusRatio) {
        // Each row gets the remainder divided by the row count, rounded half up to two places. A
        // remainder of 10 over 3 rows gives 3.33 each, and the last row then also takes the 0.01
        // left over, for 3.34 in all.
        BigDecimal avgSurplusRatio = surplusRatio.divide(new BigDecimal(rows.size()), 2, BigDecimal.ROUND_HALF_UP)
                .setScale(2, BigDecimal.ROUND_HALF_UP);
        int index = 0;
        for (DynamicObject row : rows) {
            BigDecimal currentOrderRatio = row.getBigDecimal("orderratio");
            BigDecimal avgOrderratio = currentOrderRatio.add(avgSurplusRatio);
            row.set("orderratio", avgOrderratio);
            surplusRatio = surplusRatio.subtract(avgSurplusRatio);
            if (index == rows.size() - 1 && surplusRatio.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal lastOrderRatio = row.getBigDecimal("orderratio").add(surplusRatio);
                row.set("orderratio", lastOrderRatio);
            }
            index++;
        }
    }
}
