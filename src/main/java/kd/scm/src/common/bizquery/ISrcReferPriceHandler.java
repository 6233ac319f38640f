/*
 * Shared default methods for reference-price plugins, which fill price fields on purchase-list
 * rows from past data. Two flows exist. In the first, callers build a filter for recent contract
 * entries, fetch one chosen row per material, and copy its prices onto the rows grouped by
 * material. In the second, callers build a filter for recent purchase orders, fetch one row per
 * material_unit_currency key, and copy its prices onto rows grouped by the same key. The lookback
 * is given in months and counted as 30 days each. The remaining getters read the currency and
 * field names from the plugin's parameter map.
 */
package kd.scm.src.common.bizquery;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcDateUtils;

public interface ISrcReferPriceHandler extends IExtPluginHandler{

    /**
     * The lookback is monthnum * 30 days before now, so 24 gives 720 days.
     */
    default QFilter getHistoryPurlistFilter(Set<Long> materialIds, long currencyId, int monthnum) {
        // 查询近monthnum个月（按每月30天计）的历史合同分录
        Date historyDate = SrcDateUtils.getDateByOffsetDay(TimeServiceHelper.now(), -monthnum * 30);
        QFilter qfilters = new QFilter("material", "in", materialIds);
        qfilters.and("loccurr", "=", currencyId);
        qfilters.and("billid.createtime", ">=", historyDate);
        // Drops entries with no material id (0).
        qfilters.and("material", ">", 0L);
        // Keeps entries where either the untaxed or the taxed local price is positive.
        qfilters.and(new QFilter("locprice", ">", BigDecimal.ZERO).
                or("loctaxprice", ">", BigDecimal.ZERO));
        return qfilters;
    }

    /**
     * Returns one contract entry per material id. Rows are sorted by material and then by the
     * chosen price or time. groupingBy keeps that order, so get(0) is the first row of each
     * material. That row has the lowest locprice (ties broken by loctaxprice), the highest price
     * when rankType is "2", or the newest bill when orderType is anything but "optimalprice".
     */
    default Map<Long, DynamicObject> getHistoryPurlistRows(QFilter qfilters, String orderType, String rankType) {
        String selectFields = "material.id,category.id,locprice,loctaxprice";
        String orderby = " material";
        if ("optimalprice".equals(orderType)) {// 最优价格
            if ("2".equals(rankType)) {// 报价高优
                orderby += ", locprice desc, loctaxprice desc";
            } else {// 报价低优
                orderby += ", locprice, loctaxprice";
            }
        } else {// 最后价格, 按创建时间
            orderby += ", billid.createtime desc";
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("src_contractentry", selectFields, qfilters.toArray(),
                orderby);
        // A material with no matching entry gets no key, so callers must handle a missing map
        // entry.
        return rows.stream().collect(Collectors.groupingBy(e -> e.getLong("material.id"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    /**
     * Copies the chosen entry's locprice and loctaxprice into the given price fields of every row
     * of each matched material, then appends those rows to purlistList. Materials without a chosen
     * entry are skipped and left untouched.
     */
    default void setOptimalPrice(Map<Long, List<DynamicObject>> purlistMap, List<DynamicObject> purlistList,
                                  Map<Long, DynamicObject> optimalPurlistMap,String price, String taxprice) {
        Iterator<Map.Entry<Long, List<DynamicObject>>> itemEntryList = purlistMap.entrySet().iterator();
        while (itemEntryList.hasNext()) {
            Map.Entry<Long, List<DynamicObject>> entry = itemEntryList.next();
            DynamicObject optimalPurlist = optimalPurlistMap.get(entry.getKey());
            if (null == optimalPurlist) {
                continue;
            }
            for (DynamicObject row : entry.getValue()) {
                row.set(price, optimalPurlist.getBigDecimal("locprice"));
                row.set(taxprice, optimalPurlist.getBigDecimal("loctaxprice"));
            }
            purlistList.addAll(entry.getValue());
        }
    }

    /**
     * 匹配采购订单价格
     * @param purlistMap 待匹配的物料行
     * @param purOrderMap 采购订单物料信息
     * @param price 字段：未税单价
     * @param taxprice 字段：含税单价
     */
    default void setPurOrderPrice(Map<String, List<DynamicObject>> purlistMap, Map<String, DynamicObject> purOrderMap,
                                   String price, String taxprice) {
        // Keys must be built in the same material_unit_currency form as getPurOrderRows, or
        // nothing matches and no price is set.
        Iterator<Map.Entry<String, List<DynamicObject>>> itemEntryList = purlistMap.entrySet().iterator();
        while (itemEntryList.hasNext()) {
            Map.Entry<String, List<DynamicObject>> entry = itemEntryList.next();
            DynamicObject purOrderObj = purOrderMap.get(entry.getKey());
            if (null == purOrderObj) {
                continue;
            }
            for (DynamicObject row : entry.getValue()) {
                row.set(price, purOrderObj.getBigDecimal("materialentry.price"));
                row.set(taxprice, purOrderObj.getBigDecimal("materialentry.taxprice"));
            }
        }
    }

    /**采购订单*/
    default QFilter getPurOrderFilter(Set<Long> materialIds, Set<Long> unitIds, Set<Long> currencyIds, int monthnum) {
        // Same 30-days-per-month lookback as the contract filter, measured against billdate.
        Date historyDate = SrcDateUtils.getDateByOffsetDay(TimeServiceHelper.now(), -monthnum * 30);
        // Only audited or closed orders count.
        QFilter qfilters = new QFilter("billstatus", "in", 
                PdsCommonUtils.buildSet(new String[]{BillStatusEnum.AUDIT.getVal(), BillStatusEnum.CLOSED.getVal()}));
        qfilters.and("billdate", ">=", historyDate);
        qfilters.and("materialentry.material", "in", materialIds);
        qfilters.and("materialentry.unit", "in", unitIds);
        qfilters.and("curr", "in", currencyIds);
        qfilters.and(new QFilter("materialentry.price", ">", BigDecimal.ZERO)
                .or("materialentry.taxprice", ">", BigDecimal.ZERO));
        return qfilters;
    }

    default Map<String, DynamicObject> getPurOrderRows(QFilter qfilters) {
        String selectFields = "billdate,curr.id,materialentry.material.id,materialentry.unit.id,materialentry.price,materialentry.taxprice";
        // Sorting by key fields and then by newest billdate and auditdate makes the first row of
        // each group the latest order line.
        String orderby = " materialentry.material, materialentry.unit,curr.id, billdate desc, auditdate desc";
        DynamicObjectCollection rows = QueryServiceHelper.query("pur_order", selectFields, qfilters.toArray(), orderby);
        // The key is material id, unit id and currency id joined by '_' (e.g. "101_5_1"). get(0)
        // picks the first row of each group in the sort order.
        return rows.stream().collect(Collectors.groupingBy(e ->
            e.getString("materialentry.material.id") + '_' + e.getString("materialentry.unit.id")
                    + '_' +e.getString("curr.id"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    // 获取实现类中传入值**************************************************

    default long getCurrencyId(ExtPluginContext context ) {
        // Reads the currency id from the "currency" parameter.
        return PdsCommonUtils.object2Long(context.getParamMap().get("currency"));
    }

    default String getMaterialIdField(ExtPluginContext context ) {
        // The field name comes from the "fieldnamematerial" parameter; "material.id" is the
        // fallback given to object2String. The unit and currency getters below follow the same
        // pattern.
        return PdsCommonUtils.object2String(context.getParamMap().get("fieldnamematerial"),"material.id");
    }

    default String getUnitIdField(ExtPluginContext context ) {
        return PdsCommonUtils.object2String(context.getParamMap().get("fieldnameunit"),"unit.id");
    }

    default String getCurrencyIdField(ExtPluginContext context ) {
        return PdsCommonUtils.object2String(context.getParamMap().get("fieldnamecurrency"),"currency.id");
    }
}
