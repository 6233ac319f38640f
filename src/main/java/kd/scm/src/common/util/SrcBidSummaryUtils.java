/*
 * Counts suppliers per package for the current sourcing bill and writes the counts into an entry
 * grid. summaryAndDisplay fills the property list, then runs summary over enrollment rows and
 * bid-open rows into one map keyed "<packageId>_<property>", and finally display rebuilds the
 * entry from that map. Enrollment rows add only to isenroll and count every row, while bid-open
 * rows add to every other property and count a row only when isValid holds.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 寻源供应商汇总工具类
 */
public class SrcBidSummaryUtils {

    /**
     * "isvalid" is derived instead of read: quoted or tendered, not discarded, and isaptitude not
     * "2"; e.g. istender true, isdiscard false, isaptitude "1" gives true. Any other name reads
     * that boolean field directly.
     */
    public static boolean isValid(String property, DynamicObject obj) {
        boolean isValid = false;
        if (property.equals("isvalid")) {
            isValid = (obj.getBoolean("isquote") || obj
                    .getBoolean("istender"))
                    && !obj.getBoolean("isdiscard")
                    && !obj.getString("isaptitude").equals("2");
        } else {
            isValid = obj.getBoolean(property);
        }
        return isValid;
    }

    public static void summaryAndDisplay(IDataModel dataModel, String suffix, String entryEntity) {

        // 需要汇总的字段
        List<String> propertys = new ArrayList<>(7);
        setPropertys(propertys);

        // 需要展示的包号
        Set<String> packageSet = new HashSet<>();
        Map<String, Integer> summaryMap = new HashMap<>();
        // 汇总报名单的供应商个数
        summary("src_enrollsupplier", dataModel, packageSet, summaryMap, propertys);
        // 汇总开标单的供应商个数
        summary("src_bidopensupplier", dataModel, packageSet, summaryMap, propertys);
        // 加载到表格上
        display(dataModel, packageSet, summaryMap, propertys, entryEntity, suffix);
    }

    /**
     * 需要汇总的字段
     */
    public static void setPropertys(List<String> propertys) {
        propertys.clear();
        propertys.add("isvalid");
        propertys.add("isenroll");
        propertys.add("isinvite");
        propertys.add("ispayfee");
        propertys.add("isconfirm");
        propertys.add("istender");
        propertys.add("isquote");
        propertys.add("isdiscard");
        propertys.add("isnegotiate");
    }

    /**
     * entityName 报名单：src_enrollsupplier 开标单：src_bidopensupplier dataModel 数据模型
     * packageSet 包/分组号集合 summaryMap 结果集合
     * propertys 需要汇总的字段
     */
    public static void summary(String entityName, IDataModel dataModel, Set<String> packageSet, Map<String, Integer> summaryMap,
                               List<String> propertys) {
        // 当前招标单据id
        long billId = PdsCommonUtils.object2Long(dataModel.getDataEntity().getPkValue());

        // Rows are fetched by the current bill's primary key and sorted by package.
        QFilter qFilter = new QFilter("billid", "=", billId);
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, true);
        // 获取报名单、开标单
        DynamicObjectCollection objs = QueryServiceHelper.query(entityName, selectFields, new QFilter[]{qFilter},
                "package");

        if (objs == null || objs.size() == 0) {
            return;
        }

        for (DynamicObject obj : objs) {
            String packageId = getPackageId(obj, billId);
            // A row with no resolvable package ends the summary for this entity at once, so rows
            // after it are not counted.
            if (null == packageId) {
                return;
            }

            packageSet.add(packageId);
            // 按包号+字段累计为真的供应商个数
            for (String property : propertys) {
                // 报名单只汇总 isenroll，开标单不汇总 isenroll
                if ("isenroll".equals(property) && "src_bidopensupplier".equals(entityName)
                        || !"isenroll".equals(property) && "src_enrollsupplier".equals(entityName)) {
                    continue;
                }
                // Worked example: two bid-open rows of package 100 with isquote true and false
                // give "100_isquote" = 1, and three enrollment rows of package 100 give
                // "100_isenroll" = 3; a zero count is still stored, so the key exists.
                String key_property = packageId + "_" + property;
                int count = 0;
                if (summaryMap.get(key_property) != null) {
                    count = summaryMap.get(key_property);
                }
                // 【报名单】不需要判断是否有效，只要通过则肯定是有效的
                boolean isValid = "src_enrollsupplier".equals(entityName) ? true : isValid(property, obj);
                summaryMap.put(key_property, count + (isValid ? 1 : 0));
            }
        }
    }

    public static void display(IDataModel dataModel, Set<String> packageSet, Map<String, Integer> summaryMap,
                               List<String> propertys, String entryEntity, String suffix) {
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        // 删除旧的
        model.deleteEntryData(entryEntity);

        // The old rows are already deleted, so when there is nothing to show the grid stays empty.
        if (packageSet == null || packageSet.size() == 0) {
            return;
        }
        if (summaryMap == null || summaryMap.size() == 0) {
            return;
        }

        Set<String> packageIdSet = new HashSet<>();
        long billId = PdsCommonUtils.object2Long(dataModel.getDataEntity().getPkValue());
        QFilter filters = new QFilter("billid", "=", billId);
        DynamicObjectCollection bidopenpackageCols = QueryServiceHelper.query("src_bidopenpackage", "package", filters.toArray());
        // Only packages listed in src_bidopenpackage for this bill, plus the key "0", get a row.
        if (bidopenpackageCols != null)
            packageIdSet = bidopenpackageCols.stream().map(row -> row.getString("package")).collect(Collectors.toSet());

        TableValueSetter ts = new TableValueSetter();
        int i = 0;
        for (String key : packageSet) {
            if (!StringUtils.equals("0", key) && !packageIdSet.contains(key))
                continue;
            // The row index advances only for packages shown, and each column is the property name
            // plus suffix; a property with no stored count gets a null cell.
            ts.set("package" + suffix, key, i);
            for (String property : propertys) {
                String key_property = key + "_" + property;
                ts.set(property + suffix, summaryMap.get(key_property), i);
            }
            i++;
        }

        model.batchCreateNewEntryRow(entryEntity, ts);
    }

    /**
     * 获取报名单、开标单行上的分组号码，不分包时取不分包记录的包id
     */
    public static String getPackageId(DynamicObject obj, long billId) {
        // Package "0" marks a supplier on an unpackaged bill; it is replaced by the package id of
        // the bill's no-package record, or null when that record is missing.
        String packageId = obj.getString("package");
        if ("0".equals(packageId)) { // 不分包供应商
            DynamicObject packageObj = PdsCommonUtils.getNoPackageNameObj(billId);
            if (null == packageObj) {
                return null;
            }
            packageId = packageObj.getString("package.id");
        }
        return packageId;
    }

}
