package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 计算结果持久化接口
 *
 */
public interface ISrcRankResult extends ISrcCalculate {

}
