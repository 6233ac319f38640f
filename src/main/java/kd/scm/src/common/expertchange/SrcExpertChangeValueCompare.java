/*
 * Extension plugin that compares one field between a source and a target object and records the
 * difference. The field name comes from the context's source type and its type from the context's
 * result map. The type, or for collections and base data the runtime class of the value, picks one
 * comparison method. Each method writes fieldid, oldvalue and newvalue into a shared map only when
 * the values differ, turning them into display text: names of base data, formatted dates, decimals
 * with four places, combo labels, yes/no. The map is published under "result" in the second param
 * map, where SrcExpertChangeUtils.compareFieldValueDiff reads it.
 */
package kd.scm.src.common.expertchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.constant.FieldTypeConstant;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 专家变更字段对比类
 */
public class SrcExpertChangeValueCompare implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Only used to log failures when reading field values.
     */
    Log log = LogFactory.getLog(SrcExpertChangeValueCompare.class);

    /**
     * 字段值比较
     */
    @Override
    public void process(ExtPluginContext context) {
        // Entry point called by ExtPluginFactory; the work is done in compareFieldValueDiff.
        compareFieldValueDiff(context);
    }

    /**
     * 比较字段值差异
     *
     * @param context
     */
    public void compareFieldValueDiff(ExtPluginContext context) {
        // 清除上次执行结果
        context.getParamMap2().remove("result");

        // Without a type map no field can be classified, so no result is produced.
        Map<String, String> proTypeMap = context.getResultMap();
        if (null == proTypeMap || proTypeMap.size() == 0) {
            return;
        }

        // 字段标识
        String property = context.getSourceType();

        // 字段类型
        String proType = proTypeMap.get(property);
        // A property missing from the type map is not compared.
        if (StringUtils.isBlank(proType)) {
            return;
        }

        // 比较的两个对象
        DynamicObject sourceObj = context.getSourceObj();
        DynamicObject targetObj = context.getTargetObj();

        // 存储差异
        Map<String, Object> changeMap = new HashMap<>(4);

        // Both values start as null so a failed read below leaves the side looking empty.
        Object sourceValue = null;
        Object targetValue = null;
        try {
            sourceValue = (null == sourceObj) ? null : sourceObj.get(property);
            targetValue = (null == targetObj) ? null : targetObj.get(property);
        } catch (Exception e) {
            // If reading the source fails, both stay null and nothing is recorded; if only the
            // target read fails, the field is compared as if its new value were empty.
            log.info("###compareFieldValueDiff exception:" + e.getMessage());
        }

        // 都为空，不处理
        if (null == sourceValue && null == targetValue) {
            // After this check at least one side is non-null, which the compare methods rely on.
            return;
        }

        // 多选字段比较
        if (FieldTypeConstant.getMulBasedataType().contains(proType)
                || FieldTypeConstant.getAttachType().contains(proType)
                || (sourceValue instanceof DynamicObjectCollection)
                || (targetValue instanceof DynamicObjectCollection)) {
            // Collections are tested first, so a runtime DynamicObjectCollection is compared as a
            // collection whatever its declared type.
            compareCollection(context, sourceValue, targetValue, property, proType, changeMap);

            // 基础资料比较
        } else if (FieldTypeConstant.getBasedataType().contains(proType)
                || (sourceValue instanceof DynamicObject)
                || (targetValue instanceof DynamicObject)) {
            // A single DynamicObject value is compared as base data even if its declared type is
            // not a base data type.
            compareBaseData(context, sourceValue, targetValue, property, proType, changeMap);

            // 数值类型比较
        } else if (FieldTypeConstant.getNumberType().contains(proType)) {
            // Number, date and text branches are chosen only by declared type.
            compareNumber(context, sourceValue, targetValue, property, proType, changeMap);

            // 日期类型比较
        } else if (FieldTypeConstant.getDateType().contains(proType)) {
            compareDate(context, sourceValue, targetValue, property, proType, changeMap);

            // 字符串、文本类型比较
        } else if (FieldTypeConstant.getTextType().contains(proType)) {
            compareText(context, sourceValue, targetValue, property, proType, changeMap);

        } else {
            // Any other type falls back to a plain string comparison.
            compareOther(context, sourceValue, targetValue, property, proType, changeMap);
        }

        // Paired with the removal at the start, this means "result" is present only when this
        // field changed.
        if (null != changeMap && changeMap.size() > 0) {
            context.getParamMap2().put("result", changeMap);
        }
    }

    /**
     * 集合对象比较
     *
     * @param context
     * @param sourceValue
     * @param targetValue
     * @param changeMap
     */
    public void compareCollection(ExtPluginContext context, Object sourceValue, Object targetValue, String property, String proType, Map<String, Object> changeMap) {
        // 原始为空
        if (null == sourceValue) {
            // 目标
            DynamicObjectCollection targetRows = PdsCommonUtils.object2DynamicObjectCollection(targetValue);

            // An empty new collection against a null old one is not a change.
            if (null != targetRows && targetRows.size() > 0) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", null);
                changeMap.put("newvalue", PdsCommonUtils.getMultiBaseDataName(targetRows));
            }

            // 目标为空
        } else if (null == targetValue) {
            // 原始
            DynamicObjectCollection sourceRows = PdsCommonUtils.object2DynamicObjectCollection(sourceValue);

            if (null != sourceRows && sourceRows.size() > 0) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", PdsCommonUtils.getMultiBaseDataName(sourceRows));
                changeMap.put("newvalue", null);
            }

            // 都不为空
        } else {
            // 原始
            DynamicObjectCollection sourceRows = PdsCommonUtils.object2DynamicObjectCollection(sourceValue);

            // 目标
            DynamicObjectCollection targetRows = PdsCommonUtils.object2DynamicObjectCollection(targetValue);

            // Two empty collections count as unchanged.
            if (null != sourceRows && null != targetRows && (sourceRows.size() > 0 || targetRows.size() > 0)) {

                // Different row counts are always a change; both sides are shown as count plus
                // names, for example 2 rows against 3 rows.
                if (sourceRows.size() != targetRows.size()) {
                    changeMap.put("fieldid", property);
                    changeMap
                            .put("oldvalue",
                                    String.format(ResManager.loadKDString("记录数：%1$s, 内容：%2$s", "SrcExpertChangeValueCompare_0", "scm-src-common",
                                                    new Object[0]), sourceRows.size(),
                                            PdsCommonUtils.getMultiBaseDataName(sourceRows)));
                    changeMap
                            .put("newvalue",
                                    String.format(ResManager.loadKDString("记录数：%1$s, 内容：%2$s", "SrcExpertChangeValueCompare_0", "scm-src-common",
                                                    new Object[0]), targetRows.size(),
                                            PdsCommonUtils.getMultiBaseDataName(targetRows)));

                } else {
                    // 提取基础资料ID
                    Set<Long> sourceSet = PdsCommonUtils.getMultiBaseDataIdSet(sourceRows);
                    // With equal row counts, the comparison uses base data ids, so row order does
                    // not matter.
                    Set<Long> targetSet = PdsCommonUtils.getMultiBaseDataIdSet(targetRows);

                    // 有不同的ID
                    if (null != sourceSet && null != targetSet) {
                        Set<Long> intersectSet = PdsCommonUtils.getIntersectSet(sourceSet, targetSet);

                        // Example: source ids {1,2} and target ids {1,3} intersect in {1}; its
                        // size 1 differs from 2, so the field is recorded.
                        if (intersectSet.size() != sourceSet.size()) {
                            changeMap.put("fieldid", property);
                            changeMap.put("oldvalue", PdsCommonUtils.getMultiBaseDataName(sourceRows));
                            changeMap.put("newvalue", PdsCommonUtils.getMultiBaseDataName(targetRows));
                        }
                    }
                }
            }
        }
    }

    /**
     * 基础资料对象比较
     *
     * @param context
     * @param sourceValue
     * @param targetValue
     * @param changeMap
     */
    public void compareBaseData(ExtPluginContext context, Object sourceValue, Object targetValue, String property, String proType, Map<String, Object> changeMap) {

        // 原始为空
        if (null == sourceValue) {
            // 目标
            DynamicObject targetDyn = PdsCommonUtils.object2DynamicObject(targetValue);

            // A new base data value where there was none is recorded with its name as the new
            // value.
            if (null != targetDyn) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", null);
                changeMap.put("newvalue", PdsCommonUtils.getBaseDataName(targetDyn));
            }

            // 目标为空
        } else if (null == targetValue) {
            // 原始
            DynamicObject sourceDyn = PdsCommonUtils.object2DynamicObject(sourceValue);

            if (null != sourceDyn) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", PdsCommonUtils.getBaseDataName(sourceDyn));
                changeMap.put("newvalue", null);
            }

            // 都不为空
        } else {
            // 原始
            DynamicObject sourceDyn = PdsCommonUtils.object2DynamicObject(sourceValue);

            // 目标
            DynamicObject targetDyn = PdsCommonUtils.object2DynamicObject(targetValue);

            // Only ids are compared, so an edit to the referenced record's name with the same id
            // is not reported.
            if (null != sourceDyn && null != targetDyn) {
                // 比较基础资料ID
                if (sourceDyn.getLong("id") != targetDyn.getLong("id")) {
                    changeMap.put("fieldid", property);
                    changeMap.put("oldvalue", PdsCommonUtils.getBaseDataName(sourceDyn));
                    changeMap.put("newvalue", PdsCommonUtils.getBaseDataName(targetDyn));
                }
            }
        }

    }

    /**
     * 数值比较
     *
     * @param context
     * @param sourceValue
     * @param targetValue
     * @param changeMap
     */
    public void compareNumber(ExtPluginContext context, Object sourceValue, Object targetValue, String property, String proType, Map<String, Object> changeMap) {
        // Integer is checked before Long, and anything else is compared as BigDecimal; one Integer
        // side is enough to pick the integer path.
        if ((sourceValue instanceof Integer) || (targetValue instanceof Integer)) {

            int sourceNum = PdsCommonUtils.object2Integer(sourceValue);
            int targetNum = PdsCommonUtils.object2Integer(targetValue);

            // 值变化了，则记录
            if (sourceNum != targetNum) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", sourceNum);
                changeMap.put("newvalue", targetNum);
            }

        } else if ((sourceValue instanceof Long) || (targetValue instanceof Long)) {

            long sourceNum = PdsCommonUtils.object2Long(sourceValue);
            long targetNum = PdsCommonUtils.object2Long(targetValue);
            // 值变化了，则记录
            if (sourceNum != targetNum) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", sourceNum);
                changeMap.put("newvalue", targetNum);
            }

        } else {

            // compareTo ignores scale, so 2.5 and 2.50 count as equal.
            BigDecimal sourceNum = PdsCommonUtils.object2BigDecimal(sourceValue);
            BigDecimal targetNum = PdsCommonUtils.object2BigDecimal(targetValue);
            // 值变化了，则记录
            if (sourceNum.compareTo(targetNum) != 0) {
                changeMap.put("fieldid", property);
                // Changed values are shown with four decimals, e.g. 2.5 becomes 2.5000. Values
                // with more than four significant decimals are rounded half up for display.
                changeMap.put("oldvalue", sourceNum.setScale(4, RoundingMode.HALF_UP));
                changeMap.put("newvalue", targetNum.setScale(4, RoundingMode.HALF_UP));
            }
        }

    }

    /**
     * 日期比较
     *
     * @param context
     * @param sourceValue
     * @param targetValue
     * @param changeMap
     */
    public void compareDate(ExtPluginContext context, Object sourceValue, Object targetValue, String property, String proType, Map<String, Object> changeMap) {
        // DateEdit fields show only the date; every other date type also shows the time.
        String formatParten = null;

        if ("DateEdit".equals(proType)) {
            formatParten = "yyyy-MM-dd";

        } else {
            formatParten = "yyyy-MM-dd HH:mm:ss";
        }

        // 原始为空
        if (null == sourceValue) {
            // Since one side is null and the other is not, this branch always records a change.
            Date targetDate = PdsCommonUtils.object2Date(targetValue);

            changeMap.put("fieldid", property);
            changeMap.put("oldvalue", null);
            changeMap.put("newvalue", DateUtil.date2str(targetDate, formatParten));

            // 目标为空
        } else if (null == targetValue) {
            Date sourceDate = PdsCommonUtils.object2Date(sourceValue);

            changeMap.put("fieldid", property);
            changeMap.put("oldvalue", DateUtil.date2str(sourceDate, formatParten));
            changeMap.put("newvalue", null);

            // 都不为空
        } else {
            Date sourceDate = PdsCommonUtils.object2Date(sourceValue);
            Date targetDate = PdsCommonUtils.object2Date(targetValue);

            // compareTo works to the millisecond, so two times on the same day differ here even
            // when a DateEdit field formats them to the same text.
            int val = sourceDate.compareTo(targetDate);

            if (val != 0) {
                changeMap.put("fieldid", property);
                changeMap.put("oldvalue", DateUtil.date2str(sourceDate, formatParten));
                changeMap.put("newvalue", DateUtil.date2str(targetDate, formatParten));
            }

        }
    }

    /**
     * 文本比较
     *
     * @param context
     * @param sourceValue
     * @param targetValue
     * @param changeMap
     */
    public void compareText(ExtPluginContext context, Object sourceValue, Object targetValue, String property, String proType, Map<String, Object> changeMap) {

        // 对比前字段值
        String sourceStr = PdsCommonUtils.object2String(sourceValue, "");
        // Nulls become empty strings, so null and "" are treated as equal.
        String targetStr = PdsCommonUtils.object2String(targetValue, "");

        // 值不相等时记录
        if (!StringUtils.equals(sourceStr, targetStr)) {
            // The raw values are compared; the conversions below only change what is displayed.
            changeMap.put("fieldid", property);

            // 单、多项选择字段，转换显示为[单、多]选择名称
            if ("ComboEdit".equals(proType) || "MulComboEdit".equals(proType)
                    || "BillStatusEdit".equals(proType)) {

                if (!StringUtils.isBlank(sourceStr)) {
                    // The stored combo value is turned into its display text using the combo
                    // definition read from the context's bill object; a blank value is left blank.
                    sourceStr = ComboEditUtils.getComboKeyByValue(context.getBillObj(), property, sourceStr);
                }

                if (!StringUtils.isBlank(targetStr)) {
                    targetStr = ComboEditUtils.getComboKeyByValue(context.getBillObj(), property, targetStr);
                }

            } else if ("FieldEdit".equals(proType)) {
                if (!StringUtils.isBlank(sourceStr)) {
                    // A FieldEdit value is shown as localized yes or no according to
                    // object2Boolean of the raw value.
                    sourceStr = PdsCommonUtils.object2Boolean(sourceValue) ? ResManager.loadKDString("是", "SrcExpertChangeValueCompare_1", "scm-src-common", new Object[0])
                            : ResManager.loadKDString("否", "SrcExpertChangeValueCompare_2", "scm-src-common", new Object[0]);
                }

                if (!StringUtils.isBlank(targetStr)) {
                    targetStr = PdsCommonUtils.object2Boolean(targetValue) ? ResManager.loadKDString("是", "SrcExpertChangeValueCompare_1", "scm-src-common", new Object[0])
                            : ResManager.loadKDString("否", "SrcExpertChangeValueCompare_2", "scm-src-common", new Object[0]);
                }

            }

            // For any other text type the raw strings are stored unchanged.
            changeMap.put("oldvalue", sourceStr);
            changeMap.put("newvalue", targetStr);
        }
    }

    /**
     * 其他
     *
     * @param context
     * @param sourceValue
     * @param targetValue
     * @param changeMap
     */
    public void compareOther(ExtPluginContext context, Object sourceValue, Object targetValue, String property, String proType, Map<String, Object> changeMap) {

        // 对比前字段值
        String sourceStr = PdsCommonUtils.object2String(sourceValue, "");
        // Same string comparison as compareText, but without converting the values for display.
        String targetStr = PdsCommonUtils.object2String(targetValue, "");
        // 值不相等时记录
        if (!StringUtils.equals(sourceStr, targetStr)) {
            changeMap.put("fieldid", property);
            changeMap.put("oldvalue", sourceStr);
            changeMap.put("newvalue", targetStr);
        }
    }

}
