/*
 * Runs the conversion from source bills to target objects, but only if earlier steps succeeded. It
 * marks the context as failed when the conversion fails or produces no target.
 */
package kd.scm.src.common.pushproject;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsBOTPUtils;

/**
 * 下推启动项目botp转换操作
 *
 */
public class SrcPushProjectBotp implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        if(!context.isSucced()) {
            return;
        }
        PdsBOTPUtils.doConvertService(context);
        
        // An empty result also counts as failure, so later steps that check isSucced skip their
        // work.
        if(!context.isSucced() || context.getTargetObjs().size()==0) {
            context.setSucced(false);
        }
        
    }

}
