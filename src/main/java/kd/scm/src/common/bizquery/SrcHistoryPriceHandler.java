/*
 * Fills historical reference prices on purchase-list rows from contract entries of the last 24
 * months in the requested currency. Rows are grouped by material id. Two lookups reuse one filter:
 * the latest entry per material goes into price12/price13, and the lowest-priced entry goes into
 * price14/price15. Rows whose material has no entry keep their values.
 */
package kd.scm.src.common.bizquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 历史成交单价-取数扩展
 */
public class SrcHistoryPriceHandler implements ISrcReferPriceHandler {
	private static final long serialVersionUID = 1L;
	@Override
	public void process(ExtPluginContext context) {
		// Grouping by material id lets one chosen contract entry price every row of that material.
		Map<Long, List<DynamicObject>> purlistMap = getUpdatePurlistRows(context);
		if (purlistMap.size() == 0) {
			return;
		}
		List<DynamicObject> purlistList = new ArrayList<>();
		long currentyId = PdsCommonUtils.object2Long(context.getParamMap().get("currency"));
		// The lookback is 24 months, which is 720 days.
		QFilter qfilters = getHistoryPurlistFilter(purlistMap.keySet(),currentyId,24);

		// 最后采购价格
		Map<Long, DynamicObject> lastPurlistMap = getHistoryPurlistRows(qfilters,"lastprice","1");
		if(lastPurlistMap.size() > 0) {
			// 匹配未税单价、含税单价
			setOptimalPrice(purlistMap, purlistList, lastPurlistMap, "price12", "price13");
		}

		// 最优采购价格
		Map<Long, DynamicObject> historyPurlistMap = getHistoryPurlistRows(qfilters,"optimalprice","1");
		if(historyPurlistMap.size() > 0) {
			// 匹配未税单价、含税单价
			setOptimalPrice(purlistMap, purlistList, historyPurlistMap, "price14", "price15");
		}

	}

	/**
	 * 按物料ID分组待更新的行
	 * @param context
	 */
	public Map<Long, List<DynamicObject>> getUpdatePurlistRows(ExtPluginContext context){
		// The material field name comes from the parameters, so the caller decides which row field
		// holds the material id.
		DynamicObject[] rows = context.getRows();
		String fieldName = getMaterialIdField(context);
		return Arrays.asList(rows).stream()
				.collect(Collectors.groupingBy(e -> e.getLong(fieldName)));
	}


}
