/*
 * Replaces the target object's attachments with copies of the source object's. Attachments
 * recorded for the target's entity name and primary key are deleted first, then the source's
 * attachments are cloned onto the target. Because the delete comes first, the target does not end
 * up with its old attachments alongside the cloned ones.
 */
package kd.scm.src.common.copycompdata.comm;

import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>
 * 复制组件的实现类
 * </p>
 */
public class SrcCopyCompCopyBillAttach implements IExtPluginHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        copyBillAttach(context);
    }
    
    /**
     * <p>复制附件数据</p>
     * @param context
     */
    protected void copyBillAttach(ExtPluginContext context) {
        // 清空附件
        AttachmentUtils.deleteAttachments(context.getTargetObj().getDataEntityType().getName(),
                PdsCommonUtils.buildSet(new String[]{context.getTargetObj().getPkValue().toString()}), null);
        // 复制附件
        AttachmentUtils.cloneAttachments(context.getSourceObj().getDataEntityType().getName(),
                PdsCommonUtils.buildSet(new String[]{context.getSourceObj().getPkValue().toString()}),
                context.getTargetObj().getDataEntityType().getName(), context.getTargetObj(), null);
    }
}
