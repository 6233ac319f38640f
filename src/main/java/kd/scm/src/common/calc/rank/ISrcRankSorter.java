package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 评分排序计算类
 *
 */
public interface ISrcRankSorter extends ISrcCalculate {

}
