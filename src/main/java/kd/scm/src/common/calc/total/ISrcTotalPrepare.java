package kd.scm.src.common.calc.total;

import kd.scm.src.common.calc.ISrcCalculate;

/**
 * 采购项目：合计计算Facade-数据准备接口
 */
public interface ISrcTotalPrepare extends ISrcCalculate {
}
