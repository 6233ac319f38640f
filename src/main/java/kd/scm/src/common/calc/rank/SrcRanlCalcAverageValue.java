/*
 * Computes an average of business scores, trimming the lowest and highest values when enough
 * suppliers take part; process is empty, so calcAverageValue is called directly.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.scm.src.common.calc.SrcCalcContext;

public class SrcRanlCalcAverageValue implements ISrcRankCoreCalc {

    private static final long serialVersionUID = 1L;

    /**
     * 计算平均值
     * 
     * @param context
     * @return
     */
    public java.math.BigDecimal calcAverageValue(SrcCalcContext context, List<BigDecimal> bizScoreList,
        BigDecimal sumValue) {
        // 如果商务标没有参与，则不需要出来
        int count = bizScoreList.size();
        if (count == 0) {
            return BigDecimal.ZERO;
        }

        int supplierNum = context.getSchemeObj().getInt("suppliernum");
        int supplierNum2 = context.getSchemeObj().getInt("suppliernum2");
        if (supplierNum < 2 || count <= supplierNum) {
            // The int argument to divide is a rounding mode (6, half-even), not a scale, so the
            // quotient keeps sumValue's scale.
            return sumValue.divide(BigDecimal.valueOf(count), 6);
        }

        if (supplierNum2 == 0) {
            supplierNum2 = supplierNum - 1;
        }
        // 底数
        int minValueNum = count / supplierNum2;

        // 最高值的排除家数
        int maxValueNum = minValueNum;

        List<BigDecimal> sortList = bizScoreList.stream().sorted().collect(Collectors.toList());
        sumValue = BigDecimal.ZERO;
        count = 0;
        for (int i = 0; i < sortList.size(); i++) {
            // 去掉最低价和最高价
            if (i < minValueNum || i >= sortList.size() - maxValueNum) {
                continue;
            }
            sumValue = sumValue.add(sortList.get(i));
            count++;
        }

        // If trimming removed every score, zero is returned instead of dividing by zero.
        if (count > 0) {
            return sumValue.divide(BigDecimal.valueOf(count), 6);
        } else {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public void process(SrcCalcContext context) {

    }
}
