package kd.scm.src.common.calc.total;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 采购项目：合计计算Facade-计算上下文初始化接口
 */
public interface ISrcTotalInit extends ISrcCalculate {
}
