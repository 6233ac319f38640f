/*
 * Loads the current component's data for the source record, keyed by the record's primary key and
 * the context's current component key, and stores it as the source component object. When nothing
 * is found, it marks the context unsuccessful and does not set the source component.
 */
package kd.scm.src.common.copycompdata.comm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcCopyCompGetSourceCompObj implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        getSourceCompObj(context);
    }

    protected void getSourceCompObj(ExtPluginContext context) {
        DynamicObject sourceCompObj = TemplateUtil.getComponentData(String.valueOf(context.getSourceObj().getPkValue()),
                context.getCurrentCompKey());
        if (null == sourceCompObj) {
            context.setSucced(false);
        } else {
            context.setSourceCompObj(sourceCompObj);
        }
    }
}
