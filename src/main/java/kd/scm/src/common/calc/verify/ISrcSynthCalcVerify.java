package kd.scm.src.common.calc.verify;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * @Description: 综合计算校验
 **/
public interface ISrcSynthCalcVerify extends IExtPluginHandler {
}
