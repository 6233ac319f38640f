/*
 * Starts the synthetical calculation for the entity and project of the plugin context, and does
 * nothing when the entity id is null or the project id is 0.
 */
package kd.scm.src.common.calc;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 综合计算
 */
public class SyntheticalCalculate implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;


    @Override
    public void process(ExtPluginContext context) {

        if (context.getEntityId() == null || context.getProjectId() == 0) {

            return;
        }
        SrcCalcHelper.syntheticalCalculate(context.getEntityId(), context.getProjectId());
    }
}
