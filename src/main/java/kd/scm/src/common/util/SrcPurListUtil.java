/*
 * Static helpers for a sourcing project's purchase list, which shares its id with the project.
 * They check the list's status and whether the project template holds a purchase-list component.
 * They also collect package ids filtered by each row's item status and reject duplicate supplier
 * material rows. The rest build submitting-supplier objects from invited supplier rows, turn a row
 * into edit-page parameters, and run the write-back extension plugin for a component view. The
 * methods share no state, and createTenderSupEntry only collects new objects, so saving them is
 * left to the caller.
 */
package kd.scm.src.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.extplugin.purlist.SrcPurlistWriteBackSrcEntryPlugin;

/**
 * 采购清单工具类
 */
public class SrcPurListUtil {

    /**
     * 项目的采购清单（与项目同ID）是否为该单据状态
     */
    public static boolean checkPurlistStatus(IDataModel model, String billStatus) {
        // The filter matches the purchase list by the project's own primary key, so it only finds
        // a list stored under the same id; a missing list and a list in another status both give
        // false.
        QFilter filter = new QFilter("id", "=", model.getDataEntity().getPkValue());
        filter.and("billstatus", "=", billStatus);
        return QueryServiceHelper.exists("src_purlist", filter.toArray());
    }

    /**
     * 项目模板是否包含采购清单组件
     */
    public static boolean isContainPurlistComp(IFormView view, IDataModel model) {
        // Component keys come from the template of the model's current data entity, and the loop
        // stops at the first key that is also a purchase-list component key.
        Set<String> purListCompKeys = TemplateUtil.getPurListCompKeySet();
        for (String compKey : TemplateUtil.getCompKeyList(model.getDataEntity(true))) {
            if (purListCompKeys.contains(compKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否采购清单组件
     */
    public static boolean isPurlistComp(IFormView view, IDataModel model, String compKey) {
        return TemplateUtil.getPurListCompKeySet().contains(compKey);
    }

    /**
     * 采购清单组件的数据回写到源头单据分录
     */
    public static void writeBackSrcEntryData(IFormView compView, IFormView mainView) {
        // The context carries the component view and its full data entity; the plugin is resolved
        // both by the simple name and by the full class name of SrcPurlistWriteBackSrcEntryPlugin.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(compView);
        context.setBillObj(compView.getModel().getDataEntity(true));
        ExtPluginFactory.executeExtplugin(SrcPurlistWriteBackSrcEntryPlugin.class.getSimpleName(), context, false,
                SrcPurlistWriteBackSrcEntryPlugin.class.getName());
    }

    /**
     * 有效标段：有未终止、未作废的采购清单行
     */
    public static Set<Long> getValidPackageIds(long projectId) {
        // A package stays valid while at least one of its rows is in neither status; for example,
        // a package with one terminated row and one open row is kept, but one whose rows are all
        // invalid or terminated is dropped.
        return getPackageIds(projectId, ProjectStatusEnums.INVALID.getValue(), ProjectStatusEnums.TERMINATED.getValue());
    }

    /**
     * 未作废的标段：有未作废的采购清单行
     */
    public static Set<Long> getNotInvalidPackageIds(long projectId) {
        return getPackageIds(projectId, ProjectStatusEnums.INVALID.getValue());
    }

    /**
     * Packages with at least one purchase-list row whose item status (entrystatus2) is not one of
     * the given ones.
     */
    private static Set<Long> getPackageIds(long projectId, String... excludedStatus) {
        // The varargs are copied into a set so each row's status check is a hash lookup.
        Set<String> excludedSet = new HashSet<>();
        for (String status : excludedStatus) {
            excludedSet.add(status);
        }
        Set<Long> packageIds = new HashSet<>();
        QFilter filter = new QFilter("project", "=", projectId);
        // Only the package and entrystatus2 columns of the project's src_purlistf7 rows are read.
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "package,entrystatus2", filter.toArray())) {
            long packageId = row.getLong("package");
            // Rows with package id 0 have no package and are skipped; the result set removes
            // repeats, so a package with many qualifying rows appears once, and a project with no
            // rows gives an empty set.
            if (packageId > 0 && !excludedSet.contains(row.getString("entrystatus2"))) {
                packageIds.add(packageId);
            }
        }
        return packageIds;
    }

    /**
     * 校验供应商在同一轮次、同一采购清单行上是否有重复的同名物料行
     */
    public static void validatorMaterialNaneSupplier(DynamicObjectCollection rows) {
        // Maps each duplicate-check key to the primary key of the first row that produced it.
        Map<String, Object> keyRowIdMap = new HashMap<>(rows.size());
        for (DynamicObject row : rows) {
            // A row without its own material name falls back to the name on its referenced
            // purchase-list row.
            String materialName = row.getString("materialnane");
            if (materialName.isEmpty()) {
                materialName = row.getString("purlist.materialnane");
            }
            // Rows still lacking a name, or with supplier id 0, take no part in the check.
            if (materialName.isEmpty() || row.getLong("supplier.id") == 0) {
                continue;
            }
            // Example: package 101, purchase-list row 7, supplier 501, turn 1 and name Steel give
            // the key "101|7|501|1|Steel"; any other row with that key is a duplicate.
            String key = row.getString("package.id") + '|' + row.getString("purlist.id") + '|' + row.getString("supplier.id")
                    + '|' + row.getString("turns") + '|' + materialName;
            // putIfAbsent returns the earlier row's key; the same row met twice is not a
            // duplicate, and the first real duplicate throws, so later rows are not checked.
            Object rowId = keyRowIdMap.putIfAbsent(key, row.getPkValue());
            if (null != rowId && !rowId.equals(row.getPkValue())) {
                throw new KDBizException(String.format(ResManager.loadKDString("供应商(%1$s)存在重复的物料(%2$s)。",
                        "SrcPurListUtil_0", "scm-src-common"), row.getString("supplier.name"), materialName));
            }
        }
    }

    /**
     * 根据邀请供应商行生成项目的递交供应商（src_bidopensupplier），加入objList，由调用方保存
     */
    public static void createTenderSupEntry(DynamicObject projectObj, DynamicObjectCollection supplierRows,
            List<DynamicObject> objList) {
        // isconfirm is set to the negation of this flag, so suppliers of a source type that needs
        // no invitation start out confirmed.
        boolean isNeedInvite = projectObj.getBoolean("srctype.isneedinvite");
        // With managetype "2", a supplier row without a package keeps a null package; with any
        // other value it gets the project's no-package object.
        boolean isByPackage = "2".equals(projectObj.getString("managetype"));
        DynamicObject noPackage = null;
        for (DynamicObject supplierRow : supplierRows) {
            DynamicObject tenderObj = BusinessDataServiceHelper.newDynamicObject("src_bidopensupplier");
            tenderObj.set("billid", projectObj);
            DynamicObject packageObj = supplierRow.getDynamicObject("package");
            if (null == packageObj && !isByPackage) {
                // The no-package object is looked up once, on first need, and the same instance is
                // shared by every row that lacks a package.
                if (null == noPackage) {
                    noPackage = SrcSavePackageF7Util.getNoPackageNameObj(String.valueOf(SrmCommonUtil.getPkValue(projectObj)));
                }
                packageObj = noPackage;
            }
            tenderObj.set("package", packageObj);
            // Only non-null reference fields are copied, so a missing value leaves the new
            // object's default in place.
            for (String field : new String[] {"supplier", "suppliertype", "supplieruser"}) {
                if (null != supplierRow.get(field)) {
                    tenderObj.set(field, supplierRow.get(field));
                }
            }
            // Flags are copied unconditionally, through getBoolean.
            for (String flag : new String[] {"isinvite", "ispuragent", "isfeeagent", "ispuraptitude", "isexemptapt"}) {
                tenderObj.set(flag, supplierRow.getBoolean(flag));
            }
            tenderObj.set("isconfirm", !isNeedInvite);
            // Each new entry starts as not tendered and not discarded.
            tenderObj.set("istender", false);
            tenderObj.set("isdiscard", false);
            objList.add(tenderObj);
        }
    }

    /**
     * 打开标的编辑页面的参数：分录行的字段值（引用取ID）
     */
    public static void setPurListEditParams(DynamicObject row, Map<String, Object> params) {
        // Reference values are reduced to their primary key, and collection values are dropped
        // entirely. Plain values are copied as they are, and an existing parameter with the same
        // name is overwritten.
        for (Map.Entry<String, Object> field : row.values().entrySet()) {
            Object value = field.getValue();
            if (value instanceof DynamicObject) {
                params.put(field.getKey(), ((DynamicObject) value).getPkValue());
            } else if (!(value instanceof DynamicObjectCollection)) {
                params.put(field.getKey(), value);
            }
        }
    }
}
