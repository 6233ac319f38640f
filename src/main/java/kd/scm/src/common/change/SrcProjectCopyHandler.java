/*
 * Starts a new sourcing project from the context of the current bill. createAndCopyProject takes
 * the source type, sourcing type and issource from the context's parameter map, and has
 * SrcProjectUtil create a new "src_project" bill id. It loads that project, fills in the bid name
 * and fields copied from the current bill's project, saves it, and stores it on the context for
 * later use. process only delegates.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 议价单发起新项目
 *
 */
public class SrcProjectCopyHandler implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        this.createAndCopyProject(context);
    }

    public void createAndCopyProject(ExtPluginContext context) {
        String sourcetype = (String) context.getParamMap().get("sourcetype");
        // Unboxing to long means a missing "srctype" entry throws a NullPointerException and a
        // non-Long value throws a ClassCastException.
        long srctypeId = (Long) context.getParamMap().get("srctype");
        // A missing issource becomes the empty string, so the "3" branch below is skipped.
        String issource = PdsCommonUtils.object2String(context.getParamMap().get("issource"), "");

        // 生成单据标识
        long projectId = SrcProjectUtil.createNewBillId("src_project", sourcetype, srctypeId);

        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");

        // Base-data references on this earlier project are copied as primary keys, and its plain
        // fields as strings.
        DynamicObject preProjectObj = context.getBillObj().getDynamicObject("project");
        // issource为3时沿用传入的单据编号和版本
        if ("3".equals(issource)) {
            projectObj.set("billno", context.getParamMap().get("billno"));
            projectObj.set("version", context.getParamMap().get("version"));
        }
        projectObj.set("bidname", context.getParamMap().get("bidname"));
        // 组织
        projectObj.set("org", SrmCommonUtil.getPkValue(preProjectObj.getDynamicObject("org")));
        // 来源
        projectObj.set("source", SrmCommonUtil.getPkValue(preProjectObj.getDynamicObject("source")));
        // 采购场景
        projectObj.set("scene", SrmCommonUtil.getPkValue(preProjectObj.getDynamicObject("scene")));
        // 币种
        projectObj.set("currency", SrmCommonUtil.getPkValue(preProjectObj.getDynamicObject("currency")));
        // 业务类型
        projectObj.set("biztype", preProjectObj.getString("biztype"));
        // 税含类型
        projectObj.set("taxtype", preProjectObj.getString("taxtype"));
        // 招标类型
        projectObj.set("tendertype", preProjectObj.getString("tendertype"));
        // 当前节点为立项节点
        projectObj.set("currentnode", PdsCommonUtils.getBasedataIdByNumber("pds_biznode", PdsBizNodeEnums.PROJECT.getValue()));
        // 项目创建者
        projectObj.set("creator", context.getBillObj().getLong("creator.id"));
        // The current bill's creator is recorded both as creator and as project creator.
        projectObj.set("projectcreator", context.getBillObj().getLong("creator.id"));
        PdsCommonUtils.saveDynamicObjects(projectObj);

        // Set after the save, so later users of the context receive the already saved project.
        context.setProjectObj(projectObj);
    }
}
