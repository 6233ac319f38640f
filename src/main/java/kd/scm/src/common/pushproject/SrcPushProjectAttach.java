/*
 * After a successful push, copies attachments from the source bills to each new project. For each
 * target it restores the project and source bill that SrcPushProjectCreate recorded under the
 * target id, then clones the linked source bills' attachments onto the project.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 创建项目关联上游附件
 *
 */
public class SrcPushProjectAttach implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        if(!context.isSucced()) {
            return;
        }
        for(DynamicObject targetObj : context.getTargetObjs()) {
            context.setTargetObj(targetObj);
            // Both maps are keyed by target id and are filled by SrcPushProjectCreate. A target
            // with no entry gives a null project or bill.
            context.setProjectObj((DynamicObject)context.getObjMap().get(targetObj.getLong("id")));
            context.setBillObj((DynamicObject)context.getObjMap2().get(targetObj.getLong("id")));
            carrayBillAttach(context);
        }
    }

    public void carrayBillAttach(ExtPluginContext context) {
        Set<Long> srcBillIdSet = SrcPushProjectUtils.getSrcBillIdsByBotpLink(context);
        
        // The source bill ids are turned into strings for cloneAttachments.
        Set<String> srcBillIds = srcBillIdSet.stream().map(e -> String.valueOf(e)).collect(Collectors.toSet());
        AttachmentUtils.cloneAttachments(
                context.getEntityId(), 
                srcBillIds, 
                "src_project", 
                context.getProjectObj(), 
                null);
    }

}
