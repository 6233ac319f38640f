/*
 * Copies the attachments of the project's source demand ("src_demand", found through "source.id")
 * onto the project object held in the plugin context, which is saved under "src_project".
 */
package kd.scm.src.common.srcbotp;

import java.util.Set;

import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 源单单据类型为需求单时拷贝附件信息扩展插件 <br>
 */
public class SrcProjectBotpAttach implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(final ExtPluginContext context) {
    	// The set holds a single demand id. The context must already carry a project object, or
    	// this line throws.
    	Set<String> srcBillIds = PdsCommonUtils.buildSet(new String[] {context.getProjectObj().getString("source.id")});
    	AttachmentUtils.cloneAttachments("src_demand", srcBillIds, "src_project", context.getProjectObj(), null);
    }
}
