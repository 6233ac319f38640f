/*
 * Copies the head of one component. Each property of the target component object, except the
 * excluded fields, is filled from the source component object. The source component's attachments
 * are then cloned onto the target.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.List;

import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>
 * 复制组件的实现类
 * </p>
 */
public class SrcCopyCompCopyHeadData implements IExtPluginHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        copyCompHeadData(context);
    }
    
    /**
     * <p>
     * 复制主数据
     * </p>
     * 
     * @param context
     *            ExtPluginContext
     */
    protected void copyCompHeadData(ExtPluginContext context) {
        // Property names come from the target object, so source fields the target lacks are not
        // copied. -1 is passed where entry copying passes a row sequence.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(context.getTargetCompObj());
        PdsCommonUtils.copyDynamicObjectValue(context.getSourceCompObj(),
                context.getTargetCompObj(), properties, context.getExcludedFields(), -1);
        
        // Unlike the bill attachment copy, this step deletes no target attachments before cloning.
        AttachmentUtils.cloneAttachments(context.getSourceCompObj().getDataEntityType().getName(),
                PdsCommonUtils.buildSet(new String[]{context.getSourceCompObj().getPkValue().toString()}),
               context.getTargetCompObj().getDataEntityType().getName(), context.getTargetCompObj(), null);
    }
}
