package kd.scm.src.common.calc.total;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 采购项目：合计计算Facade-结果处理接口
 */
public interface ISrcTotalResult extends ISrcCalculate {
}
