/*
 * Maintains the bid packages of a sourcing project. It can clear package references from the entry
 * rows of every component bill in the project's template, delete the project's packages and reset
 * its multi-package flag, open the package list, build the project filter for that list, and show
 * the create-package button. Clearing works through metadata: each field is looked up on the
 * component's entity type, and only fields that live in an entry are touched. A component bill is
 * saved only if at least one row changed.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.BizLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcPackageUtil {
    
    private static Log log = LogFactory.getLog(SrcPackageUtil.class);
    
    /**
     * 清空各组件分录中的包件字段
     */
    public static void updateCompPackageData(DynamicObject obj) {
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj, false);

        for (String compKey : compKeyList) {
            DynamicObject compObj = TemplateUtil.getCompData(obj, compKey);
            // Component keys without a data object are skipped.
            if (null == compObj) {
                continue;
            }

            MainEntityType type = MetadataServiceHelper.getDataEntityType(compKey);
            List<String> fieldList = getClearField(compKey);
            boolean isChanged = false;
            for (String field : fieldList) {
                IDataEntityProperty pro = type.findProperty(field);
                if (null == pro) {
                    continue;
                }

                IDataEntityType proParent = pro.getParent();
                // Header-level fields are skipped; only properties whose parent is an entry type
                // are cleared, row by row.
                if (null == proParent || !(proParent instanceof EntryType)) {
                    continue;
                }

                String entryKey = proParent.getName();
                DynamicObjectCollection cols = compObj.getDynamicObjectCollection(entryKey);
                for (DynamicObject col : cols) {
                    Object proVal = col.get(pro);
                    if (Objects.nonNull(proVal)) {
                        // Reference fields are reset to id 0 and plain values to null; rows that
                        // are already null stay untouched and do not count as a change.
                        if (proVal instanceof DynamicObject) {
                            pro.setValueFast(col, 0L);
                        } else {
                            pro.setValueFast(col, null);
                        }

                        isChanged = true;
                    }
                }
            }
        
            // Saving only changed components avoids writes to untouched bills.
            if (isChanged) {
                SaveServiceHelper.save(new DynamicObject[] {compObj});
            }
        }
    }

    /**
     * The same two fields are returned whatever the component key is.
     */
    public static List<String> getClearField(String compKey) {
        List<String> fieldList = new ArrayList<>();
        fieldList.add("package");
        fieldList.add("packagename");
        return fieldList;
    }
    
    /**
     * 删除包件
     */
    public static void deletePackageData(DynamicObject obj) {
        QFilter filter = new QFilter("project", QCP.equals, obj.getPkValue());
        // Packages are deleted by project id first, then the project header is loaded with only id
        // and the flag, and the multi-package flag is set to false.
        int count = DeleteServiceHelper.delete("src_packagef7", filter.toArray());
        BizLog.log("###SrcProjectCompTplEdit delete package count :" + count);
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_projectf7",
                "id,ismultipackage");
        if (null != projectObj) {
            projectObj.set("ismultipackage", false);
            SaveServiceHelper.save(new DynamicObject[] {projectObj});
        }
    }

    public static void createPackage(IFormView view, DynamicObject projectObj) {
        Map<String, Object> paramMap = new HashMap<>(4);
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        paramMap.put("projectid", projectId);
        paramMap.put("managetype", projectObj.getString("managetype"));
        paramMap.put("billstatus", projectObj.getString("billstatus"));
        // The list page receives the project id, management type and bill status as parameters.
        OpenFormUtils.openListPage(view, "src_packagef7", ShowType.MainNewTabPage, paramMap, null, null);
    }

    /**
     * 获取项目过滤条件
     */
    public static QFilter getProjectFilter(IFormView view) {
        long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "projectid"));
        // When the form was opened without a project id and the parent is a valid bill, the
        // parent's parentid value is tried instead; any exception leaves the id at zero.
        if (projectId == 0 && PdsCommonUtils.isValidBillType(view.getParentView())) {
            // list 界面
            try {
                projectId = PdsCommonUtils.object2Long(view.getParentView().getModel().getValue("parentid"));
            } catch (Exception e) {
                // 获取不到 父单据 projectId都是0
                log.info("###getProjectFilter exception:" + e.getMessage());
            }
        }

        // A zero id yields null, so callers must cope with having no filter.
        if (projectId == 0) {
            return null;
        }

        return new QFilter("project", QCP.equals, projectId);
    }

    /**
     * 设置创建包件按钮 显示状态
     */
    public static void setCreatePackageVisible(IFormView view) {
        DynamicObject billObj = view.getModel().getDataEntity();
        // A missing management type defaults to "1", and the button can only show for type "2".
        String manageType = PdsCommonUtils.object2String(billObj.get("managetype"), "1");
        if (!"2".equals(manageType)) {
            view.setVisible(false, new String[] {"createpackage"});
        } else {
            // 根据流程配置参数 判断是否显示
            long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
            // The flow configuration parameter isManualCreatePackage, read for the project's
            // sourcing flow with a default of false, decides the button's visibility.
            boolean isManualCreatePackage = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
                    "pds_flowconfig", sourceFlowId, "isManualCreatePackage", false, SrmCommonUtil.getPkValue(billObj)));
            if (!isManualCreatePackage) {
                view.setVisible(false, new String[] {"createpackage"});
            } else {
                view.setVisible(true, new String[] {"createpackage"});
            }
        }
    }
    
}
