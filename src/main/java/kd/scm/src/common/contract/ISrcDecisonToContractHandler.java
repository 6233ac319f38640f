/*
 * Declares a single extension hook, process, which takes an ExtPluginContext and returns nothing,
 * so any outcome must travel through the context or side effects.
 */
package kd.scm.src.common.contract;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * description: 寻源定标生成合同的扩展插件
 */
public interface ISrcDecisonToContractHandler extends IExtendPlugin {

    void process(ExtPluginContext extPluginContext);

}
