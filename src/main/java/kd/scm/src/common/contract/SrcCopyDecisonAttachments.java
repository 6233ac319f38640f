/*
 * Extension handler that clones the attachments of the project's src_decision bill onto the
 * contract, or deletes the contract's attachments when the operation is unaudit; process simply
 * delegates to copyDecisonAttachments.
 */
package kd.scm.src.common.contract;

import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 拟合同单从中标结果单复制附件
 */
public class SrcCopyDecisonAttachments implements ISrcDecisonToContractHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        copyDecisonAttachments(context);
    }

    protected void copyDecisonAttachments(ExtPluginContext context) {
        // Any operation key other than "unaudit" clones attachments. In both branches the project
        // id is passed as a one-element string set.
        if("unaudit".equals(context.getOperationKey())){
            AttachmentUtils.deleteAttachments("src_contract", PdsCommonUtils.buildSet(String.valueOf(context.getProjectId())),null);
        }else{
            AttachmentUtils.cloneAttachments("src_decision", PdsCommonUtils.buildSet(String.valueOf(context.getProjectId())), "src_contract", context.getBillObj(), null);
        }

    }

}
