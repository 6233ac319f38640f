package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 计算准备接口 主要作用：初始化上下文数据
 *
 */
public interface ISrcRankInit extends ISrcCalculate {

}
