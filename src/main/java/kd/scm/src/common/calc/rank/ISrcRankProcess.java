package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 计算优化处理接口 主要作用：分析安排服务计算处理流程并计算流程
 *
 */
public interface ISrcRankProcess extends ISrcCalculate {

}
