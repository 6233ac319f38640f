/*
 * Derives the base value used when scoring a supplier's bid line. A positive stored base value for
 * the supplier, package and purchase-list line takes priority. Otherwise the average value is
 * scaled by the scheme's percentage ratio. process is empty, so the value comes only from direct
 * calls to calcBidBaseScore.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 评分准备-》计算价格基准分-》基准分计算 流程信息（custFlowInfo）：清单行(主和子都有)
 *
 */
public class SrcRankCalcBidBaseScore implements ISrcRankCoreCalc {
    private static final long serialVersionUID = 1L;


    public BigDecimal calcBidBaseScore(SrcCalcContext context, BigDecimal avgValue
            , Map<String, DynamicObject> baseValueMap, long supplierId, long packageId, long purlistId, long materialId) {
        // 供应商对应基准价
        if (null != baseValueMap) {
            // The key joins the three ids with '|', e.g. "11|22|33". materialId is not part of the
            // key.
            String key = String.valueOf(supplierId) + '|' + String.valueOf(packageId) + '|'
                    + String.valueOf(purlistId);

            DynamicObject obj = baseValueMap.get(key);
            // A stored value of zero or below is ignored and falls through to the average.
            if ((null != obj) && (obj.getBigDecimal("basevalue").compareTo(BigDecimal.ZERO) > 0)) {// 供应商对应有基准价且基准价>0
                return obj.getBigDecimal("basevalue");
            }
        }
        BigDecimal basescoreratio2 = context.getSchemeObj().getBigDecimal("basescoreratio2");
        if (basescoreratio2.compareTo(BigDecimal.ZERO) == 0) {
            basescoreratio2 = BigDecimal.ONE;
        } else {
            // The ratio is a percentage: 90 becomes 0.90, so an average of 200 gives 180. A zero
            // ratio keeps the full average.
            basescoreratio2 = basescoreratio2.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
        }
        return avgValue.multiply(basescoreratio2);
    }
    
    
    @Override
    public void process(SrcCalcContext context) {
        
    } 
    
    
}
