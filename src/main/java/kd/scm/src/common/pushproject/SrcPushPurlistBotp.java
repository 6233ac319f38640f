/*
 * Runs the BOTP conversion that turns linked source entries into purchase-list target objects, and
 * only when the context is still successful.
 */
package kd.scm.src.common.pushproject;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsBOTPUtils;

/**
 * 下推生成清单
 *
 */
public class SrcPushPurlistBotp implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(ExtPluginContext context) {
        if (!context.isSucced()) {
            return;
        }
        PdsBOTPUtils.doConvertService(context);
        // A conversion that reports success but produces no target objects is also marked failed,
        // so later steps stop.
        if (!context.isSucced() || context.getTargetObjs().size() == 0) {
            context.setSucced(false);
        }
    }

}
