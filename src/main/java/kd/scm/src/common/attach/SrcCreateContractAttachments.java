/*
 * Keeps the attachmentpanel2 panel of src_contract, keyed by the project id, in step with the
 * current operation. On the unsubmit operation it deletes that panel's attachments. On any other
 * operation it collects src_decision_attach attachments from the current view and its parent view,
 * prepares them, and uploads them to the same panel under the project id.
 */
package kd.scm.src.common.attach;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 拷贝采购项目附件到合同上
 *
 */
public class SrcCreateContractAttachments implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // 清空合同上附件
        if ("unsubmit".equals(context.getOperationKey())) {
            // The project id, turned into a string, is the only key in the set, so only that one
            // contract record's panel is cleared.
            AttachmentUtils.deleteAttachments("src_contract",
                    PdsCommonUtils.buildSet(new String[] { String.valueOf(context.getProjectId()) }),
                    "attachmentpanel2");
        } else {
            // 获取采购项目的附件列表
            List<Map<String, Object>> allAttachs = AttachmentUtils.getAllAttachList(context.getView(), context.getView().getParentView(),
                    "src_decision_attach");
            // 拷贝附件到采购合同上
            if (null != allAttachs && allAttachs.size() > 0) {
                // The collected list passes through setAttachPreviewUrl and convertTempAttachments
                // before upload. The upload is skipped entirely when the list is null or empty.
                AttachmentUtils.setAttachPreviewUrl(allAttachs);
                AttachmentUtils.convertTempAttachments(allAttachs);
                AttachmentServiceHelper.upload("src_contract", context.getProjectId(),
                        "attachmentpanel2", allAttachs);
            }
        }
    }

}
