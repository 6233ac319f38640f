package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 计算准备接口 主要作用：解析关键数据、装载模型等
 *
 */
public interface ISrcRankPrepare extends ISrcCalculate {

}
