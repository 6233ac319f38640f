/*
 * Assigns a bill number to the project object held in the plugin context, by passing it with the
 * "src_project" entity name to PdsCommonUtils.setBillNo. The context must already carry that
 * project.
 */
package kd.scm.src.common.srcbotp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 描述: 更新项目编号 <br>
 */
public class SrcProjectUpdateBillno implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(final ExtPluginContext context) {
        DynamicObject projectObj = context.getProjectObj();
        PdsCommonUtils.setBillNo("src_project", projectObj);
    }

}
