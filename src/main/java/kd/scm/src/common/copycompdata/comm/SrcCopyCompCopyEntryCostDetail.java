/*
 * Copies the cost-detail record of one purchase-list row onto its copied row, and runs once for
 * each such row while entries are copied. process first checks the flow configuration's
 * isEnableCostDetail parameter. It then checks that the target row has no src_costdetail record
 * and the source row has one. Only when all of this holds is the source record cloned, re-keyed to
 * the target row and project, and its component records cloned under it. Both lookups filter
 * src_costdetail by the row id, because the record shares its id with the row.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * <p>
 * 复制组件的实现类
 * </p>
 */
public class SrcCopyCompCopyEntryCostDetail implements IExtPluginHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(ExtPluginContext context) {
        // 1.判断开关；
        if (isEnableCostDetail(context)) {
            // 2.复制费用模板
            copyCompEntryCostDetail(context);
        }
    }
    
    
    /**
     * <p>判断是否是要复制费用</p>
     * @param context
     * @return
     */
    protected boolean isEnableCostDetail(ExtPluginContext context) {
        // 是否开启
        long sourceFlowId = context.getSourceObj().getLong("projectf7.srctype.id");
        // The parameter is read from pds_flowconfig for the flow id at projectf7.srctype on the
        // source, also passing the source's projectf7.id.
        Object isEnableObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isEnableCostDetail",
                false, context.getSourceObj().getLong("projectf7.id"));
        boolean isEnableCostDetail = ExtParameterUtils.convertToBoolen(isEnableObj);
        if (!isEnableCostDetail) {
            return false;
        }
        
        // 目标采购清单没有费用明细数据，源采购清单有费用明细数据；
        QFilter qfilter = new QFilter("id", "=", context.getTargetRow().getLong("id"));
        // An existing cost detail on the target row stops the copy, so that record is left as it
        // is.
        if (QueryServiceHelper.exists("src_costdetail", qfilter.toArray())) {
            return false;
        }
        qfilter = new QFilter("id", "=", context.getSourceRow().getLong("id"));
        // Without a source record there is nothing to clone.
        if (!QueryServiceHelper.exists("src_costdetail", qfilter.toArray())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * <p>
     * 复制费用明细信息
     * </p>
     * 
     * @param context
     *            ExtPluginContext
     */
    protected void copyCompEntryCostDetail(ExtPluginContext context) {
        
        DynamicObject sourceCostObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getSourceRow().getLong("id")), "src_costdetail");
        // 复制费用明细
        DynamicObject targetCostObj = (DynamicObject) OrmUtils.clone(sourceCostObj, true, true);
        targetCostObj.set("project", context.getTargetObj().getPkValue());
        // The clone takes the target row's primary key as both its id and its purlist, keeping the
        // shared id with the row.
        targetCostObj.set("id", context.getTargetRow().getPkValue());
        targetCostObj.set("purlist", context.getTargetRow().getPkValue());
        Set<String> excludedFields = context.getExcludedFields();
        // template is removed from the excluded set before cleaning, so the clone keeps its
        // template value.
        excludedFields.remove("template");
        // The remaining excluded fields are cleared on the clone, since the clone copied every
        // field.
        PdsCommonUtils.cleanExcludedFieldValue(targetCostObj, excludedFields);
        
        // 复制费用组件
        List<String> compKeys = TemplateUtil.getCompKeyList(sourceCostObj);
        // With no component keys the method returns here, and the cloned record is not saved.
        if (null == compKeys || compKeys.size() == 0) {
            return;
        }
        List<DynamicObject> newCompObjList = new ArrayList<>(compKeys.size());
        for (String compKey : compKeys) {
            // Components the target already has are skipped, as are keys with no data on the
            // source.
            if (null != TemplateUtil.getCompData(targetCostObj, compKey)) {
                continue;
            }
            DynamicObject compObj = TemplateUtil.getCompData(sourceCostObj, compKey);
            if (null == compObj) {
                continue;
            }
            DynamicObject newCompObj = (DynamicObject) OrmUtils.clone(compObj, true, true);
            // The component clone gets a new primary key and is tied to the cloned cost record
            // through parentid and pentitykey.
            PdsCommonUtils.setPrimaryKey(newCompObj);
            newCompObj.set("parentid", targetCostObj.getPkValue());
            newCompObj.set("pentitykey", targetCostObj.getDataEntityType().getName());
            //copy带过来的组件数据为1-复制的数据
            newCompObj.set("origin", "1");
            // Components of type "3" are also passed to setParentEntryId, together with the source
            // component they were cloned from.
            if ("3".equals(newCompObj.getString("type"))) {
                PdsCostDetailUtils.setParentEntryId(compObj, newCompObj);
            }
            newCompObjList.add(newCompObj);
        }
        
        // The cost record is saved before its components, and only when at least one component was
        // cloned.
        if (newCompObjList.size() > 0) {
            PdsCommonUtils.saveDynamicObjects(targetCostObj);
            PdsCommonUtils.saveDynamicObjects(newCompObjList);
        }
    }
}
