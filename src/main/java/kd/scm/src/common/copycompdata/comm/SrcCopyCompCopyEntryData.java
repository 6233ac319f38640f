/*
 * Copies each entry named in the context's entry keys from the source component object to the
 * target component object, replacing the target's rows. For each new row it records the
 * source-to-target id pair when the component is the package or a purchase-list component. It then
 * stores both rows in the context, runs the cost-detail copy for purchase-list components, and
 * runs the after-copy row handling. Entry keys the source object does not define are skipped.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.CollectionUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>
 * 复制组件的实现类
 * </p>
 */
public class SrcCopyCompCopyEntryData implements IExtPluginHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        copyCompEntryData(context);
    }
    
    /**
     * <p>
     * 复制子表数据
     * </p>
     * 
     * @param context
     *            ExtPluginContext
     */
    protected void copyCompEntryData(ExtPluginContext context) {
        List<String> entryKeys = context.getEntryKeys();
        // A null or empty key list leaves the target untouched.
        if (CollectionUtils.isEmpty(entryKeys)) {
            return;
        }
        for (String entryKey : entryKeys) {
            // 添加目标单据体
            DynamicObjectCollection targetRows = context.getTargetCompObj().getDynamicObjectCollection(entryKey);
            // The target entry is emptied first, so its old rows are dropped even when the source
            // entry then proves empty or missing.
            targetRows.removeAll(targetRows);
            // 复制源单据体数据到目标单据体上
            
            DynamicObjectCollection sourceRows = null;
            try {
                // An exception here is taken to mean the source has no such entry, and the key is
                // skipped.
                sourceRows = context.getSourceCompObj().getDynamicObjectCollection(entryKey);
            } catch (Exception e) {
                // 没有定义这个单据体，不复制，continue
                continue;
            }
            if (null == sourceRows || sourceRows.size() == 0) {
                continue;
            }
            DataEntityPropertyCollection rowProperties = null;
            // seq numbers the copied rows from 1, and skipped rows use no number. For example,
            // source rows A, B (skipped) and C become rows 1 and 2.
            int seq = 1;
            for (DynamicObject sourceRow : sourceRows) {
                // 排除组件从主数据下拉带出的数据
                if (context.getCurrentCompKey().equals("src_project_reference")
                        && sourceRow.getLong("srcentryid") > 0) {
                    // In src_project_reference, rows with a positive srcentryid are left out and
                    // get no target row.
                    continue;
                }
                DynamicObject targetRow = targetRows.addNew();
                // The new row gets its own primary key before values are copied into it.
                PdsCommonUtils.setPrimaryKey(targetRow);
                if (null == rowProperties) {
                    // Properties are read once from the first new row. Their names are stored in
                    // the context so the after-copy step can check which fields exist.
                    rowProperties = targetRow.getDataEntityType().getProperties();
                    List<String> propertiesList = rowProperties.stream().map(e-> e.getName())
                            .collect(Collectors.toList());
                    context.setRowProperties(propertiesList);
                }
                // All values except the excluded fields go from the source row to the new row, and
                // seq is passed as the sequence.
                PdsCommonUtils.copyDynamicObjectValue(sourceRow, targetRow, rowProperties,
                        context.getExcludedFields(), seq++);
                // 采购清单需要设置成新的id
                if ("src_projectpackage".equals(context.getCurrentCompKey()) || context.getCompKeys().contains(
                        context.getCurrentCompKey())) {
                    // The map lets the after-copy step turn copied source ids into target ids.
                    context.getSourceId_targetIdMap().put(SrmCommonUtil.getPkValue(sourceRow),
                            SrmCommonUtil.getPkValue(targetRow));
                }
                // Both rows go into the context because the cost-detail and after-copy extensions
                // read them from there.
                context.setSourceRow(sourceRow);
                context.setTargetRow(targetRow);
                if (context.getCompKeys().contains(context.getCurrentCompKey())) {
                    ExtPluginFactory.executeExtplugin(SrcCopyCompCopyEntryCostDetail.class.getSimpleName(),
                            context, true);
                }
                // This step runs for every copied row, after the cost-detail copy for
                // purchase-list components.
                ExtPluginFactory.executeExtplugin(SrcCopyCompCopyEntryDataAfter.class.getSimpleName(), context, true);
            }
        }
    }
}
