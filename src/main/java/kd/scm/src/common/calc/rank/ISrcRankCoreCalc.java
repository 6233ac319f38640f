package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 评分主计算类
 *
 */
public interface ISrcRankCoreCalc extends ISrcCalculate {

}
