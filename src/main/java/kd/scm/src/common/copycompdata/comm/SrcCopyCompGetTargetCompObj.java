/*
 * Loads the current component's data for the target record and stores it as the target component
 * object. When none exists, it creates a new object of the component's entity type and gives it a
 * primary key first. Unlike the source lookup, a missing target component never marks the context
 * unsuccessful.
 */
package kd.scm.src.common.copycompdata.comm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcCopyCompGetTargetCompObj implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        getTargetCompObj(context);
    }

    protected void getTargetCompObj(ExtPluginContext context) {
        DynamicObject targetCompObj = TemplateUtil.getComponentData(String.valueOf(context.getTargetObj().getPkValue()),
                context.getCurrentCompKey());
        if (null == targetCompObj) {
            // The current component key is also used as the entity name for the new object.
            targetCompObj = BusinessDataServiceHelper.newDynamicObject(context.getCurrentCompKey());
            PdsCommonUtils.setPrimaryKey(targetCompObj);
        }
        context.setTargetCompObj(targetCompObj);
    }
}
