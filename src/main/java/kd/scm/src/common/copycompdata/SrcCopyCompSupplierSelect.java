/*
 * Supplies the copy rules for a supplier-selection component and copies extra rows once the head
 * has been copied. The excluded-field and entry-key hooks narrow what the caller copies.
 * afterCopyProcessHead then loads the src_biddoctplf7 rows with billtype "3" for the source
 * project, builds one new row for each, and saves them together for the target project.
 */
package kd.scm.src.common.copycompdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * <p>
 * 
 * <pre>
 * copy供应商选定
 * </pre>
 */
public class SrcCopyCompSupplierSelect implements ISrcCopyCompData {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void addOrRemoveExcludedFields(Set<String> excludedFields) {
        excludedFields.add("isselect"); // 是否已选定
        excludedFields.add("enrollnote"); // 报名信息
        excludedFields.add("enrollisaptitude"); // 是否有资格
        excludedFields.add("enrollaptitudenote"); // 资格说明
        excludedFields.add("enrollparentid");
    }
    
    @Override
    public void addOrRemoveEntryKeys(List<String> entryKeys) {
        // Removing entrysupplier takes that entry out of the keys copied for this component; if it
        // is absent, the list is unchanged.
        entryKeys.remove("entrysupplier");
    }
    
    @Override
    public void afterCopyProcessHead(ExtPluginContext context) {
        copyEnrollBidDocAttach(context);
    }
    
    @Override
    public void afterCopyProcessEntry(ExtPluginContext context) {
        
    }
    
    /**
     * <p>
     * copy报名投标附件
     * </p>
     * 
     * @param context
     *            ExtPluginContext
     */
    public void copyEnrollBidDocAttach(ExtPluginContext context) {
        QFilter qfilter = new QFilter("project", "=",
                PdsCommonUtils.object2Long(context.getSourceObj().getPkValue()));
        qfilter.and("billtype", "=", "3");
        DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter("src_biddoctplf7", qfilter);
        // With no matching rows, nothing is created or saved.
        if (null == rows || rows.length == 0) {
            return;
        }
        
        Set<String> excludedFields = new HashSet<>();
        // id is excluded so the source row's id is not copied onto the new row.
        excludedFields.add("id");
        List<String> properties = null;
        List<DynamicObject> newRows = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            // Property names are read once from the first row and reused for the rest, since all
            // rows come from the same entity.
            if (null == properties) {
                properties = DynamicObjectUtil.getDynamicAllProperties(row);
            }
            DynamicObject newRow = BusinessDataServiceHelper.newDynamicObject("src_biddoctplf7");
            PdsCommonUtils.copyDynamicObjectValue(row, newRow, properties, excludedFields, -1);
            // After the copy, project is set to the target project, replacing the source project
            // id that was copied over.
            newRow.set("project", context.getTargetObj().getPkValue());
            newRows.add(newRow);
        }
        // All new rows are saved in one call after the loop.
        PdsCommonUtils.saveDynamicObjects(newRows);
    }
    
}
