/*
 * Adjusts a row that has just been copied, using the row property names and the source-to-target
 * id map kept in the context. Only fields present in the row properties are touched. Status,
 * charge flag and demand source are set to fixed values. Each relation field is re-pointed by
 * using its copied value as the key into the id map.
 */
package kd.scm.src.common.copycompdata.comm;

import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <p>
 * 复制组件的实现类
 * </p>
 */
public class SrcCopyCompCopyEntryDataAfter implements IExtPluginHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        processSpecialData(context);
    }
    
    /**
     * <p>
     * 处理复制后目标行的特殊字段
     * </p>
     * 
     * @param context
     *            ExtPluginContext
     */
    protected void processSpecialData(ExtPluginContext context) {
        // 采购清单单据状态默认为保存
        if (context.getRowProperties().contains("entrystatus")) {
            // Copied rows start in the saved status whatever the source row's status was.
            context.getTargetRow().set("entrystatus", BillStatusEnum.SAVE.getVal());
        }
        // 是否收费默认为否
        if (context.getRowProperties().contains("costdetail")) {
            // costdetail is set to "0" even when a cost detail was just copied for this row,
            // because this step runs after that copy.
            context.getTargetRow().set("costdetail", "0");
        }
        // 项目关联的ID;
        if (context.getRowProperties().contains("project")) {
            // The value copied into the field is the key into the id map, and the mapped value is
            // written to project_id; a key with no entry gives null.
            context.getTargetRow().set("project_id", context.getSourceId_targetIdMap().get(context.getTargetRow().get("project")));
        }
        // 分项项目关联、分级项目
        if (context.getRowProperties().contains("itemproject")) {
            context.getTargetRow().set("itemproject_id", context.getSourceId_targetIdMap().get(context.getTargetRow().get("itemproject")));
        }
        if (context.getRowProperties().contains("tieredproject")) {
            context.getTargetRow().set("tieredproject_id", context.getSourceId_targetIdMap().get(context.getTargetRow().get("tieredproject")));
        }
        // 关联包的ID;
        if (context.getRowProperties().contains("package")) {
            // Package ids can be found because the package component is copied first and its row
            // ids are put in the map.
            context.getTargetRow().set("package_id", context.getSourceId_targetIdMap().get(context.getTargetRow().get("package")));
        }
        // 报名包ID
        if (context.getRowProperties().contains("enrollpackage")) {
            context.getTargetRow().set("enrollpackage_id", context.getSourceId_targetIdMap().get(context.getTargetRow().get("enrollpackage")));
        }
        // 采购清单关联
        if (context.getRowProperties().contains("purlist")) {
            context.getTargetRow().set("purlist_id", context.getSourceId_targetIdMap().get(context.getTargetRow().get("purlist")));
        }
        // 需求来源默认为4
        if (context.getRowProperties().contains("reqsource")) {
            // Every copied row that has reqsource gets "4".
            context.getTargetRow().set("reqsource", "4");
        }
    }
    
 
}
