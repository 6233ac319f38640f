/*
 * Rewrites the "supplier" entry of the context parameter map (supplier id string to display name)
 * into a LinkedHashMap whose iteration order is the display order. The order type comes from the
 * flow configuration, is forced to "1" for evaluation scoring, and selects both the queried entity
 * and its sort fields. Order type "7" replaces names with the assessment order. Otherwise, the
 * supplier simple name can replace them when the flow config asks for it and the bid is neither
 * hidden nor an evaluation. Blank replacement names fall back to the original names.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 多供应商评分 - 供应商排序
 */
public class SrcScoreInitSupplierOrder implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        long projectId = PdsCommonUtils.object2Long(context.getParamMap().get("projectid"));
        long sourceFlow = PdsCommonUtils.object2Long(context.getParamMap().get("sourceflow"));
        boolean isHideSupplier = PdsCommonUtils.object2Boolean(context.getParamMap().get("ishidesupplier"));
        // 是否有效评估
        boolean isEvaluateScore = SrcScoreFacade.isEvaluateScore(context.getView().getEntityId());
        // 非暗标且非有效评估时，读取是否显示供应商简称
        boolean isSimpleName = false;
        // Hidden-supplier projects and evaluation scoring never read the simple-name setting, so
        // isSimpleName stays false for them.
        if (!isHideSupplier && !isEvaluateScore) {
            Object isSimpleNameObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlow,
                    "isScoreBySupSimpleName", false, projectId);
            isSimpleName = ExtParameterUtils.convertToBoolen(isSimpleNameObj);
        }
        // 默认排序类型为编号排序
        String orderType = "1";
        // Evaluation scoring keeps "1", which sorts by number in the default branch of
        // getSortedSupplierIds.
        if (!isEvaluateScore) {
            // 获取供应商排序类型
            orderType = PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                    sourceFlow, "isScoreBySupOrderType", "1", projectId), "1");
        }
        Map<String, String> supMap = new HashMap<>(32);
        Object supObject = context.getParamMap().get("supplier");
        if (supObject instanceof Map) {
            supMap = (Map<String, String>) supObject;
        }
        // Keys must be numeric strings; a non-numeric key makes Long.parseLong throw
        // NumberFormatException.
        Set<Long> supplierIds = supMap.keySet().stream().map(e -> Long.parseLong(e)).collect(Collectors.toSet());
        Map<String, DynamicObject> supplierMap = new HashMap<>();
        // Order type "7" takes precedence, so simple names are never loaded when sorting by
        // assessment order.
        if ("7".equals(orderType)) {
            supplierMap = getAssessOrderMap(supplierIds, projectId);
        } else if (isSimpleName) {
            supplierMap = getSimpleNameMap(supplierIds);
        }
        // Only ids returned by the query are kept: a supplier in supMap that the query does not
        // return is left out of the result. A repeated id keeps its first position in the
        // LinkedHashMap.
        List<String> supplierList = getSortedSupplierIds(context, orderType, supplierIds, projectId);
        LinkedHashMap<String, String> sortedSupMap = new LinkedHashMap<>(supMap.size());
        for (String supplierId : supplierList) {
            String newName = supMap.get(supplierId);
            DynamicObject obj = supplierMap.get(supplierId);
            if (null != obj) {
                // 按评估顺序
                if ("7".equals(orderType)) {
                    newName = obj.getString("assessorder");
                }
                // 显示备案供应商简称
                else if (isSimpleName) {
                    newName = obj.getString("simplename");
                }
            }
            // 如果新供应商名称未取值，则用原供应商名称
            if (StringUtils.isBlank(newName)) {
                newName = supMap.get(supplierId);
            }
            sortedSupMap.put(supplierId, newName);
        }

        // Replaces the original map, so later plugins sharing this context see the sorted, renamed
        // map.
        context.getParamMap().put("supplier", sortedSupMap);
    }

    // 按投标单日期、评估顺序或供应商编号/名称/简称/拼音排序，默认按编号排序
    public List<String> getSortedSupplierIds(ExtPluginContext context, String orderType, Set<Long> supplierIds, long projectId) {
        DynamicObjectCollection rows = null;
        String orderBy = getOrderByStr(orderType);
        switch (orderType) {
            case "5":
                QFilter tndFilter = new QFilter("project", "=", projectId).and("supplier", "in", supplierIds);
                // Tender bills of the project for these suppliers, sorted by bill date, so a
                // supplier's earliest bill decides its place.
                rows = QueryServiceHelper.query("tnd_tenderbill", "supplier.id,billdate", tndFilter.toArray(), orderBy);
                // distinct compares row objects, not supplier ids, so a supplier with several
                // bills can appear more than once. Only its first position is kept later.
                return rows.stream().distinct().map(e -> e.getString("supplier.id")).collect(Collectors.toList());
            case "6":
            case "7":
                // Order types "6" and "7" both sort bid-open supplier rows by assessorder and
                // differ only in the name replacement done in process.
                QFilter tenderFilter = new QFilter("billid", "=", projectId).and("supplier", "in", supplierIds);
                rows = QueryServiceHelper.query("src_bidopensupplier", "supplier.id,assessorder", tenderFilter.toArray(), orderBy);
                return rows.stream().distinct().map(e -> e.getString("supplier.id")).collect(Collectors.toList());
            default:
                QFilter supFilter = new QFilter("id", "in", supplierIds);
                if (SrcScoreFacade.isEvaluateScore(context.getView().getEntityId())) {
                    // In evaluation scoring the map keys are expert ids, so the lookup goes to
                    // src_expert, which has only number and name to sort on.
                    rows = QueryServiceHelper.query("src_expert", "id,number,name", supFilter.toArray(), orderBy);
                } else {
                    rows = QueryServiceHelper.query("bd_supplier", "id,number,name,simplename,simplepinyin", supFilter.toArray(), orderBy);
                }
                // Types "1" to "4" and any unknown type land here; types "3" and "4" need
                // bd_supplier's simplename and simplepinyin columns.
                return rows.stream().map(e -> e.getString("id")).collect(Collectors.toList());
        }
    }

    public Map<String, DynamicObject> getSimpleNameMap(Set<Long> supplierIds) {
        QFilter supFilter = new QFilter("id", "in", supplierIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("bd_supplier", "id,number,name,simplename,simplepinyin", supFilter.toArray());
        // groupingBy keeps the first row per id, so a repeated id cannot throw the duplicate-key
        // error that toMap would.
        return rows.stream().collect(Collectors.groupingBy(e -> e.getString("id"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    public Map<String, DynamicObject> getAssessOrderMap(Set<Long> supplierIds, long projectId) {
        QFilter tenderFilter = new QFilter("billid", "=", projectId);
        tenderFilter.and("supplier", "in", supplierIds);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "supplier.id,assessorder", tenderFilter.toArray());
        return rows.stream().collect(Collectors.groupingBy(e -> e.getString("supplier.id"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    /**
     * Maps the order type to sort fields: "1" number, "2" name, "3" simplename then number, "4"
     * simplepinyin then number, "5" billdate, "6" and "7" assessorder. Any other value defaults to
     * number.
     */
    public String getOrderByStr(String orderType) {
        String orderBy = "number";
        switch (orderType) {
            case "1":
                orderBy = "number";
                break;
            case "2":
                orderBy = "name";
                break;
            case "3":
                // Number is added as a second sort key so suppliers with equal or empty simple
                // names still get a stable order.
                orderBy = "simplename,number";
                break;
            case "4":
                orderBy = "simplepinyin,number";
                break;
            case "5":
                orderBy = "billdate";
                break;
            case "6":
            case "7":
                orderBy = "assessorder";
                break;
            default:
                break;
        }
        return orderBy;
    }
}
