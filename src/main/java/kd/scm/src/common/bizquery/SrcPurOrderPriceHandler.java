/*
 * Fills purchase-order reference prices on the context rows. Each row is keyed by material id,
 * unit id and the requested currency. Audited or closed purchase orders from the last 24 months
 * are queried for those materials, units and currency, and the latest order line per key is kept.
 * Its price and taxprice are copied into price2 and price3 of every row with the same key.
 */
package kd.scm.src.common.bizquery;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 采购订单单价-取数扩展
 */
public class SrcPurOrderPriceHandler implements ISrcReferPriceHandler{

    private static final long serialVersionUID = 1L;
    @Override
    public void process(ExtPluginContext context) {
        DynamicObject[] rows = context.getRows();
        // With no rows, no query is run.
        if (rows.length == 0) {
            return;
        }
        String materialField = getMaterialIdField(context);
        String unitField = getUnitIdField(context);
        long currencyId = PdsCommonUtils.object2Long(context.getParamMap().get("currency"));

        // The material and unit sets only narrow the query; exact matching happens later by key.
        Set<Long> materialIds = Arrays.asList(rows).stream().map(e -> e.getLong(materialField))
                .collect(Collectors.toSet());
        Set<Long> unitIds = Arrays.asList(rows).stream().map(e -> e.getLong(unitField))
                .collect(Collectors.toSet());
        // A single currency is passed as a set to fit getPurOrderFilter.
        Set<Long> currencyIds = PdsCommonUtils.buildSet(new Long[]{currencyId});

        // 待匹配的行，按物料_单位_币别分组
        Map<String, List<DynamicObject>> purlistMap = Arrays.asList(rows).stream()
                .collect(Collectors.groupingBy(e-> e.getString(materialField) + '_' + e.getString(unitField) + '_' + String.valueOf(currencyId)));

        // 采购订单
        QFilter qfilters = getPurOrderFilter(materialIds, unitIds,currencyIds,24);
        // The row key (material_unit_currency, e.g. "101_5_1") must be built in the same order as
        // the key in getPurOrderRows for prices to match.
        Map<String, DynamicObject> purOrderMap = getPurOrderRows(qfilters);
        if(purOrderMap.size() > 0) {
            // Rows whose key has no order keep their existing price2 and price3.
            setPurOrderPrice(purlistMap,purOrderMap, "price2", "price3");
        }

    }

}
