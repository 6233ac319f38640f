/*
 * Creates one sourcing project per converted target and records it for later steps. For each
 * target it gets a new project id from the target's sourcing flow and loads the project. It then
 * copies the name, org, flow-based types, business type and the template of the flow's first node,
 * links the source bill, sets the saved status and pre-project node, builds the node entries and
 * saves. Next it reloads the project, sets the bill number, saves again and stores the project and
 * source bill in maps keyed by target id. If no id comes back, or the project cannot be loaded,
 * the succeed flag is cleared and that target is skipped, but the loop still goes on to the next
 * target.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OrgAndUserUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 创建项目
 *
 */
public class SrcPushProjectCreate implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        if(!context.isSucced()) {
            return;
        }
        for(DynamicObject targetObj : context.getTargetObjs()) {
            context.setTargetObj(targetObj);
            createProject(context);
        }
    }
    public void createProject(ExtPluginContext context) {
        DynamicObject sourceFlowObj = SrcPushProjectUtils.getSourceFlowObj(context.getTargetObj());
        
        //1.新增项目
        long projectId = SrcProjectUtil.createNewBillId("src_project", sourceFlowObj.getString("number") ,  sourceFlowObj.getLong("id"), false);
        // A zero id means no project was created, so the push is marked failed.
        if(projectId == 0L) {
            context.setSucced(false);
            return;
        }
        
        DynamicObject projectObj = BusinessDataServiceHelper.
                loadSingle(projectId, "src_project");
        if(null == projectObj) {
            context.setSucced(false);
            return;
        }
        //2.获取源单字段数据
        projectObj.set("bidname", context.getTargetObj().getString("bidname"));
        long orgId = context.getTargetObj().getLong("org.id");
        // An org id of 0 means the target has no org. The project then takes an org found through
        // OrgAndUserUtils.getHasPermBizOrgId for src_project.
        if(orgId==0l) {
            orgId=OrgAndUserUtils.getHasPermBizOrgId("src_project", "02");
        }
        projectObj.set("org",orgId);
        //3.获取sourceflow字段数据
        projectObj.set("sourcetype", sourceFlowObj.getLong("sourcetype.id"));
        projectObj.set("sourceclass", sourceFlowObj.getLong("sourceclass.id"));
        projectObj.set("managetype", sourceFlowObj.getString("managetype"));
        
        SrcProjectUtil.setBizTypeDefaultValue(projectObj,  context.getTargetObj().getDynamicObject("biztype"));
        
        //4.获取sourceflow=>entry=>node=>temlate?第一行 
        long  templateId = ((DynamicObject) sourceFlowObj.getDynamicObjectCollection("entrynode").get(0)).getLong("template.id");
        projectObj.set("template",templateId);

        //5.源单ID
        Set<Long> srcBillIds = SrcPushProjectUtils.getSrcBillIdsByBotpLink(context);
        
        //6.初始化项目默认值
        if("src_apply".equals(context.getEntityId())) {
            // Only one source bill id is stored, so at least one linked source bill is expected.
            // The other entity ids set neither link field.
            projectObj.set("srcapply", srcBillIds.iterator().next());
        }else if("src_demand".equals(context.getEntityId())) {
            projectObj.set("source", srcBillIds.iterator().next());
            // Demand pushes also carry the target's scene onto the project.
            projectObj.set("scene",context.getTargetObj().getLong("scene.id"));
        }
        projectObj.set("billstatus", BillStatusEnum.SAVE.getVal());
        projectObj.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
        projectObj.set("currentnode",PdsBizNodeEnums.PREPROJECT.getId());
        // The node name is read back from the currentnode reference that was just set.
        projectObj.set("currentnodename", projectObj.getString("currentnode.name"));
        
        //7.创建寻源项目流程节点头信息
        SrcProjectUtil.createEntryData(projectObj);
        //8.保存项目
        PdsCommonUtils.saveDynamicObjects(projectObj);
        //9.重新加载项目并设置编号
        projectObj = BusinessDataServiceHelper.
                loadSingle(projectId, "src_project");
        // The bill number is set on the reloaded copy, which is then saved a second time.
        PdsCommonUtils.setBillNo("src_project", projectObj);
        PdsCommonUtils.saveDynamicObjects(projectObj);
        //10.记录项目及源单对象
        context.setProjectObj(projectObj);
        // SrcPushProjectAttach reads these maps by target id.
        context.getObjMap().put(
                context.getTargetObj().getLong("id"),
                projectObj);
        // Only the first linked source bill is loaded and recorded.
        DynamicObject billObj = BusinessDataServiceHelper.
                loadSingle(srcBillIds.iterator().next(), context.getEntityId());
        context.getObjMap2().put(
                context.getTargetObj().getLong("id"), 
                billObj);
        
        SrcPushProjectUtils.setResultMessage(context);
    }

}
