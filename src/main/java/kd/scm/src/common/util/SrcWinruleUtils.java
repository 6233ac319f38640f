/*
 * Reads a sourcing project's award-rule record ("src_project_rule") and turns its entry rows into
 * lookup maps, each keyed by a project, package or purchase-list id. getWinRuleObj loads the rule
 * only when its ratiotype is 2, 3 or 4. getKeyField maps those same codes to the reference field
 * that each row is keyed by. Every map builder calls getKeyField and reads the "entryentity" rows,
 * so the rule must be loaded first and must not be null. getDecisionWinerQtyMap instead counts
 * winning suppliers per package and item from opened purchase-list rows. getWinruleSchemeObj
 * locates a scheme id through the form views and loads the "src_pattern" record.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsParameterUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 中标规则工具类
 *
 */
public class SrcWinruleUtils {

    /**
     * 寻源生成订单的金额校验
     */
    public static boolean isNeedValidateOrderRatio(long projectId) {

        // The rule record is looked up by the project id itself. The method returns false only
        // when that record exists with ratiotype 9, and true otherwise, including when no rule
        // record exists at all.
        QFilter qfilters = new QFilter("id", QCP.equals, projectId);
        qfilters.and("ratiotype", QCP.equals, "9");
        if (QueryServiceHelper.exists("src_project_rule", qfilters.toArray())) {
            return false;
        }
        return true;
    }

    public static DynamicObject getWinRuleObj(SrcCalcContext context) {
        // These are the three ratio types that getKeyField maps to a project, package or
        // purchase-list key.
        Set<String> ratioTypeSet = new HashSet<>(3);
        ratioTypeSet.add("2");
        ratioTypeSet.add("3");
        ratioTypeSet.add("4");
        QFilter qfilters = new QFilter("id", QCP.equals, context.getBillId());
        qfilters.and("ratiotype", QCP.in, ratioTypeSet);
        // An existence query runs before the full load, so a rule with any other ratiotype is
        // never loaded. The method returns null in that case, and callers must check for null
        // before passing the result to the map builders.
        if (QueryServiceHelper.exists("src_project_rule", qfilters.toArray())) {
            return BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_project_rule");
        }
        return null;
    }

    /**
     * 生成订单比例
     */
    public static Map<String, BigDecimal> getOrderRatioMap(DynamicObject winRuleObj) {
        Map<String, BigDecimal> orderRatioMap = new HashMap<>();
        String keyField = getKeyField(winRuleObj);

        DynamicObjectCollection rows = winRuleObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // A row whose key reference yields id 0 has nothing to attach a value to, so it is
            // skipped.
            long keyId = SrmCommonUtil.getPkValue(row.getDynamicObject(keyField));
            if (keyId == 0) {
                continue;
            }
            // Each row has ten ratio columns. The field name is zero-padded but the map key is
            // not: keyId 1001 with i=3 reads "orderratio03" and is stored under "1001|3". Only
            // positive ratios are kept, so a missing key means no ratio for that slot.
            for (int i = 1; i <= 10; i++) {
                String valueField = "orderratio" + SrcWinruleUtils.formatInt(i, true);
                BigDecimal value = row.getBigDecimal(valueField);
                if (value.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                String key = String.valueOf(keyId) + '|' + SrcWinruleUtils.formatInt(i, false);
                orderRatioMap.put(key, value);
            }
        }
        return orderRatioMap;
    }

    /**
     * 剩余比例，未设置时取1
     */
    public static Map<Long, String> getSurplusRatioMap(DynamicObject winRuleObj) {
        Map<Long, String> suplusRatioMap = new HashMap<>();
        String keyField = getKeyField(winRuleObj);
        DynamicObjectCollection rows = winRuleObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            long keyId = SrmCommonUtil.getPkValue(row.getDynamicObject(keyField));

            if (keyId == 0) {
                continue;
            }
            // The surplus ratio is kept as the raw string, and a blank value becomes "1". If two
            // rows share a key id, the later row overwrites the earlier one, as it does in the
            // other builders.
            String value = row.getString("surplusratio");
            if (StringUtils.isBlank(value)) {
                value = "1";
            }
            suplusRatioMap.put(keyId, value);
        }
        return suplusRatioMap;
    }

    /**
     * 单项允许中标供应商数
     */
    public static Map<Long, Integer> getWinerQtyMap(DynamicObject winRuleObj) {
        Map<Long, Integer> winerQtyMap = new HashMap<>(8);
        String keyField = getKeyField(winRuleObj);
        DynamicObjectCollection rows = winRuleObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            long keyId = SrmCommonUtil.getPkValue(row.getDynamicObject(keyField));
            if (keyId == 0) {
                continue;
            }
            // Zero or negative counts are left out, so a missing key means no per-item limit is
            // set.
            int value = row.getInt("entrywinerqty");
            if (value <= 0) {
                continue;
            }
            winerQtyMap.put(keyId, value);
        }
        return winerQtyMap;
    }

    public static Map<Long, Integer> getWinruleWinerQtyMap(long projectId) {
        // This method assumes a rule record exists for the project, because the loaded object is
        // used without a null check.
        DynamicObject winRuleObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project_rule");
        int winSupQty = winRuleObj.getInt("winerqty");
        Map<Long, Integer> winerQtyMap = SrcWinruleUtils.getWinerQtyMap(winRuleObj);
        // The header-level winerqty is stored under the project id next to the per-row ids. With
        // ratiotype 2, a row keyed by the same project id is overwritten by this header value.
        winerQtyMap.put(projectId, winSupQty);
        return winerQtyMap;
    }

    public static Map<String, Integer> getDecisionWinerQtyMap(long projectId) {
        // 获取参数中设置的中标结果取值
        Set<String> resultValueSet = PdsParameterUtils.getResultValueSet();
        // Only opened rows of this project whose isbizitem is "0" are counted.
        QFilter qFilters = new QFilter("project", QCP.equals, projectId);
        qFilters.and("entrystatus", QCP.equals, ProjectStatusEnums.OPENED.getValue());
        qFilters.and("isbizitem", QCP.equals, "0");

        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7",
                "package.id,package.packagename,purlist.id,purlist.materialnane,supplier.id,result", qFilters.toArray());
        // The group key is "packageId|purlistId|packageName|materialName~supplierId". Only the
        // first row of each group is kept, so repeated rows for the same supplier on the same item
        // count once.
        Map<String, DynamicObject> purlistGroup = rows.stream()
                .collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("package.id")) + '|' + String.valueOf(e.getLong("purlist.id")) + '|'
                                + e.getString("package.packagename") + '|' + e.getString("purlist.materialnane")
                                + '~' + String.valueOf(e.getLong("supplier.id")),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        Map<String, Integer> winSupQtyMap = new HashMap<>(purlistGroup.size());
        for (Map.Entry<String, DynamicObject> entry : purlistGroup.entrySet()) {
            // Each distinct supplier adds 1 when its result is one of the configured result
            // values, and 0 otherwise. An item with no winners still appears in the map with a
            // count of 0.
            int count = resultValueSet.contains(entry.getValue().getString("result")) ? 1 : 0;
            // Cutting the key at "~" drops the supplier id, so counts are summed per package and
            // item. Example: suppliers 11 and 12 on package 5, item 7, where only 11 has a
            // matching result, give "5|7|name|material" → 1.
            String key = entry.getKey().split("\\~")[0];
            if (winSupQtyMap.containsKey(key)) {
                winSupQtyMap.put(key, winSupQtyMap.get(key) + count);
            } else {
                winSupQtyMap.put(key, count);
            }
        }
        return winSupQtyMap;
    }

    /**
     * 单项允许备标供应商数
     */
    public static Map<Long, Integer> getAlterQtyMap(DynamicObject winRuleObj) {

        Map<Long, Integer> alterQtyMap = new HashMap<>();
        String keyField = getKeyField(winRuleObj);

        DynamicObjectCollection rows = winRuleObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            long keyId = SrmCommonUtil.getPkValue(row.getDynamicObject(keyField));
            if (keyId == 0) {
                continue;
            }
            // This follows the same pattern as getWinerQtyMap, using the alternate-supplier count
            // "entryalterqty".
            int value = row.getInt("entryalterqty");
            if (value <= 0) {
                continue;
            }
            alterQtyMap.put(keyId, value);
        }
        return alterQtyMap;
    }

    /**
     * 单项允许培训供应商数
     */
    public static Map<Long, Integer> getTrainQtyMap(DynamicObject winRuleObj) {
        Map<Long, Integer> trainQtyMap = new HashMap<>();
        String keyField = getKeyField(winRuleObj);
        DynamicObjectCollection rows = winRuleObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            long keyId = SrmCommonUtil.getPkValue(row.getDynamicObject(keyField));
            if (keyId == 0) {
                continue;
            }
            // This follows the same pattern, using the training count "entrytrainqty".
            int value = row.getInt("entrytrainqty");
            if (value <= 0) {
                continue;
            }
            trainQtyMap.put(keyId, value);
        }
        return trainQtyMap;
    }

    /**
     * With padding, values below 10 get a leading zero: 3 becomes "03" and 10 stays "10". Without
     * padding, the plain number is returned, matching the field names and map keys built in
     * getOrderRatioMap.
     */
    public static String formatInt(int i, boolean isAddZero) {
        if (!isAddZero) {
            return String.valueOf(i);
        } else if (i < 10) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf(i);
        }
    }

    public static String getKeyField(DynamicObject winRuleObj) {
        String ratioType = winRuleObj.getString("ratiotype");
        String keyField = "project";
        // Any ratiotype other than 3 or 4, including 9, falls back to "project".
        switch (ratioType) {
            case "2":
                keyField = "project";
                break;
            case "3":
                keyField = "package";
                break;
            case "4":
                keyField = "purlist";
                break;
            default:
                break;
        }
        return keyField;
    }

    public static DynamicObject getWinruleSchemeObj(IFormView compView) {
        long schemeId = 0;
        IFormView parentView = compView.getParentView();
        // Under a "src_project" parent, the scheme is read from the win-rule page, whose page id
        // is cached on the parent. If that page is not open, the vie-rule page is tried. Any other
        // parent reads "projectf7.scheme.id" from the component's own model.
        if("src_project".equals(compView.getParentView().getEntityId())){
            String winRulePageId = SrcAppCache.get("winrulepageid", String.class, parentView);
            IFormView winRulePage = parentView.getView(winRulePageId);
            if(Objects.nonNull(winRulePage)){
                schemeId = winRulePage.getModel().getDataEntity().getLong("scheme.id");
            }else{
                String vieRulePageId = SrcAppCache.get("vierulepageid", String.class, parentView);
                IFormView vieRulePage = parentView.getView(vieRulePageId);
                if(Objects.nonNull(vieRulePage)){
                    schemeId = vieRulePage.getModel().getDataEntity().getLong("scheme.id");
                }
            }
        } else {
            schemeId = compView.getModel().getDataEntity().getLong("projectf7.scheme.id");
        }
        // If no page supplied a scheme id, it stays 0 and null is returned without a load.
        if (schemeId > 0) {
            return BusinessDataServiceHelper.loadSingle(schemeId, "src_pattern");
        }

        return null;
    }

}
