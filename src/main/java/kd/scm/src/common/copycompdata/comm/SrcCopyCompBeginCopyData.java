/*
 * Drives the copying of the components chosen in the current view from a project into the object
 * held by the parent view. It loads the source project and takes the parent view's data entity as
 * the target. It records their id pair in the shared id map. It then runs the component extension
 * for the package first and for each selected grid row after it. If any component run leaves the
 * context flagged as succeeded, the project head copy extension runs last.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.copycompdata.ISrcCopyCompData;

/**
 * <p>
 * 
 * <pre>
 * 复制组件的实现类
 * </pre>
 */
public class SrcCopyCompBeginCopyData implements IExtPluginHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        copyCompData(context);
    }
    
    /**
     * <p>
     * 复制组件数据
     * </p>
     * 
     * @param context
     *            ExtPluginContext
     */
    private void copyCompData(ExtPluginContext context) {
        // 源数据对象
        DynamicObject sourceObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getView().getModel()
                .getDataEntity().getLong("project.id")), "src_project");
        
        context.setSourceObj(sourceObj);
        // 目标数据对象
        DynamicObject targetObj = context.getView().getParentView().getModel().getDataEntity(true);
        // The target is the parent view's data entity, not a freshly loaded record, so copied
        // values go into the object that view holds.
        context.setTargetObj(targetObj);
        
        // 采购清单组件标识
        Set<String> purlistCompKeys = TemplateUtil.getPurListCompKeySet();
        // Later steps check the current key against these purchase-list keys to decide on id
        // mapping and cost-detail copying.
        context.setCompKeys(purlistCompKeys);
        
        String currentCompKey = "";
        
        EntryGrid grid = (EntryGrid) context.getView().getControl("entryentity");
        int[] selectedIds = grid.getSelectRows();
        boolean isSucced = false;
        boolean isCopyPacakge = false;
        
        // 主数据
        context.getSourceId_targetIdMap().put(SrmCommonUtil.getPkValue(sourceObj), SrmCommonUtil.getPkValue(targetObj));
        
        // 首轮先复制包组件，之后依次复制所选行的组件
        for (int i = -1; i < selectedIds.length; i++) {
            // The loop starts at -1 so the first pass copies src_projectpackage without reading a
            // row, and each later pass reads selected row i. With two selected rows, the passes
            // are -1, 0 and 1: the package, then those two rows.
            if (!isCopyPacakge) {
                currentCompKey = "src_projectpackage";
                isCopyPacakge = true;
            } else {
                currentCompKey = context.getView().getModel().getEntryRowEntity("entryentity", selectedIds[i])
                        .getString("tmp_bizobject");
            }
            // Rows with an empty tmp_bizobject are skipped without running any extension.
            if (StringUtils.isEmpty(currentCompKey)) {
                continue;
            }
            // The key is set and the source component object cleared before each run, so this
            // component's extension does not see the previous component's object.
            context.setCurrentCompKey(currentCompKey);
            // 重置源组件对象
            context.setSourceCompObj(null);
            
            // The extension is found by the interface's simple name joined to the key with '|',
            // for example ISrcCopyCompData|src_projectpackage.
            ExtPluginFactory.executeExtplugin(
                    ISrcCopyCompData.class.getSimpleName() + '|' + currentCompKey, context, true);
            // Once any run sets the flag, isSucced stays true even if later runs clear it.
            if (context.isSucced()) {
                isSucced = true;
            }
        }
        
        if (isSucced) {
            ExtPluginFactory.executeExtplugin(SrcCopyProjectHeadData.class.getSimpleName(), context, true);
        }
    }
    
}
