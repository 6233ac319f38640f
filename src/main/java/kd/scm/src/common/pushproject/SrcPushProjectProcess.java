/*
 * Runs after a sourcing project has been pushed, copying values onto each new project. For each
 * target object it fills the context with the matching project and source bill, then copies values
 * by field map from the bill and from the flow configuration named by the target's "srctype". It
 * then lets the price-confirmation supplier rule adjust the project and saves every object
 * collected in the target map. It does nothing unless the context is still marked successful.
 */
package kd.scm.src.common.pushproject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.srcbotp.SrcBotpUtils;

/**
 * 推送寻源项目之后，项目后处理类
 *
 */
public class SrcPushProjectProcess implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // An earlier failed step leaves nothing to post-process, so the whole loop is skipped.
        if (!context.isSucced()) {
            return;
        }
        for (DynamicObject targetObj : context.getTargetObjs()) {
            context.setTargetObj(targetObj);
            // Both context maps are keyed by the target object's id; the project and the source
            // bill for this target are looked up by that same id.
            context.setProjectObj((DynamicObject) context.getObjMap().get(targetObj.getLong("id")));
            context.setBillObj((DynamicObject) context.getObjMap2().get(targetObj.getLong("id")));
            long billId = SrmCommonUtil.getPkValue(context.getBillObj());
            long projectId = SrmCommonUtil.getPkValue(context.getProjectObj());
            long targetId = targetObj.getLong("id");
            // The flow id comes from the target's "srctype" reference and selects the
            // "pds_flowconfig" record used as the second copy source below.
            long flowId = context.getTargetObj().getLong("srctype.id");
            // Keys are built as id + "_" + entity name, for example 1001_src_project, so each
            // object has one entry per id and type.
            Map<String, DynamicObject> sourceMap = new HashMap<>(4);
            sourceMap.put(PdsCommonUtils.buildString(billId, "_", context.getBillObj().getDataEntityType().getName()), context.getBillObj());
            sourceMap.put(PdsCommonUtils.buildString(targetId, "_", targetObj.getDataEntityType().getName()), targetObj);
            Map<String, DynamicObject> targetMap = new HashMap<>(4);
            targetMap.put(PdsCommonUtils.buildString(projectId, "_", context.getProjectObj().getDataEntityType().getName()), context.getProjectObj());
            // The bill-based mappings run first, for the "src_project" and "src_project_base"
            // field maps, followed by the five flow-config mappings; all of them write into the
            // objects held in targetMap.
            PdsCommonUtils.copyDynamicObjectValueByFieldMap(context.getEntityId(), billId, sourceMap, "src_project", projectId, targetMap);
            PdsCommonUtils.copyDynamicObjectValueByFieldMap(context.getEntityId(), billId, sourceMap, "src_project_base", projectId, targetMap);
            PdsCommonUtils.copyDynamicObjectValueByFieldMap("pds_flowconfig", flowId, sourceMap, "src_project", projectId, targetMap);
            PdsCommonUtils.copyDynamicObjectValueByFieldMap("pds_flowconfig", flowId, sourceMap, "src_project_base", projectId, targetMap);
            PdsCommonUtils.copyDynamicObjectValueByFieldMap("pds_flowconfig", flowId, sourceMap, "src_project_rule", projectId, targetMap);
            PdsCommonUtils.copyDynamicObjectValueByFieldMap("pds_flowconfig", flowId, sourceMap, "src_vie_rule", projectId, targetMap);
            PdsCommonUtils.copyDynamicObjectValueByFieldMap("pds_flowconfig", flowId, sourceMap, "src_bidopen_config", projectId, targetMap);
            // This must run before the save loop so that any supplier change on the project is
            // persisted together with the copied values.
            setPriceConfirmSupplier(context, targetMap);
            // Each distinct object in targetMap is saved once; here that is the project under its
            // id_entity key.
            for (Map.Entry<String, DynamicObject> entry : targetMap.entrySet()) {
                PdsCommonUtils.saveDynamicObjects(entry.getValue());
            }
        }
    }

    public void setPriceConfirmSupplier(ExtPluginContext context, Map<String, DynamicObject> targetMap) {
        boolean isChanged = SrcBotpUtils.setPriceConfirmSupplier(context.getBillObj(), context.getProjectObj());
        // The project is put back under its id_entity key only when the helper reports a change;
        // the map keeps one entry per key, so repeating the put cannot add a second save.
        if (isChanged) {
            targetMap.put(PdsCommonUtils.buildString(SrmCommonUtil.getPkValue(context.getProjectObj()), "_", context.getProjectObj().getDataEntityType().getName()), context.getProjectObj());
        }
    }
}
