/*
 * Fills the price2 and price3 fields of a project's sourcing list rows with the latest audited or
 * closed purchase order price that has the same material, unit and currency, then saves those
 * rows. process loads the project's opened or closed list rows and collects their material, unit
 * and currency ids. From these ids and a look-back window based on the project's month count, it
 * builds a purchase order filter. The matching order lines are reduced to one line per
 * material_unit_currency key. Rows that find a matching order get both prices copied. A "1" flag
 * under this class's simple name in the global custom map makes later calls return at once.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsDefaultConfigUtil;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 以采购订单的历史价格作为价格因素的评标价
 */
public class SrcRankHandlePurOrderPrice implements ISrcRankResult
{
	private static final long serialVersionUID = 1L;
	@Override
	public void process(SrcCalcContext context) {
		
		// The global custom map is shared by the whole calculation, so the flag written at the end
		// keeps the lookup and the save from running twice.
		Object isProcessed = context.getGlobalContext().getCustomMap().get(SrcRankHandlePurOrderPrice.class.getSimpleName());
		if(null != isProcessed && isProcessed.toString().equals("1")){
			return;
		}
				
		DynamicObject[] rows = getUpdatePurlistRows(context);
		// Returning here also skips writing the flag, so a later call queries the list rows again.
		if(rows.length == 0){
			return;
		}
		Set<Long> materialIds = Arrays.asList(rows).stream().map(e->e.getLong("material.id")).collect(Collectors.toSet());
		Set<Long> unitIds = Arrays.asList(rows).stream().map(e->e.getLong("unit.id")).collect(Collectors.toSet());
		Set<Long> currencyIds = Arrays.asList(rows).stream().map(e->e.getLong("currency.id")).collect(Collectors.toSet());
		// Keys use the same "material_unit_currency" format that getPurOrderRows builds, e.g.
		// 101_7_1; list rows that share a key all get the same order price.
		Map<String, List<DynamicObject>> purlistMap = Arrays.asList(rows).stream().collect(Collectors.groupingBy(
				e -> e.getString("material.id") + '_' + e.getString("unit.id") + '_' + e.getString("currency.id")));
		List<DynamicObject> purlistList = new ArrayList<>();
		
		
		// The three id sets are filtered separately, so an order line can pass with a combination
		// that no list row has; such lines simply find no entry in purlistMap.
		QFilter qfilters = getPurOrderFilter(context, materialIds, unitIds, currencyIds);
		Map<String, DynamicObject> purOrderMap = getPurOrderRows(context, qfilters);
		// With no matching orders, purlistList stays empty and an empty list is passed to the save
		// below.
		if(purOrderMap.size() > 0) {
			setPurOrderPrice(context, purlistMap, purlistList, purOrderMap, "price2","price3");
		}
		
		
		PdsCommonUtils.saveDynamicObjects(purlistList);
		// The flag is written even when no price was found.
		context.getGlobalContext().getCustomMap().put(SrcRankHandlePurOrderPrice.class.getSimpleName(), "1");
	}

	/**
	 * 
	 * 说明:设置采购订单价格至寻源单
	 * @param context
	 * @param purlistMap 
	 * @param purlistList 
	 * @param purOrderMap 
	 */
	private void setPurOrderPrice(SrcCalcContext context, Map<String, List<DynamicObject>> purlistMap, List<DynamicObject> purlistList, Map<String, DynamicObject> purOrderMap,String price,String taxprice) {
		// The loop walks list keys rather than order keys, so only rows with a matching order are
		// changed and queued for saving; other rows keep their old prices.
		for(Map.Entry<String, List<DynamicObject>> entry : purlistMap.entrySet()) {
			DynamicObject purOrderObj = purOrderMap.get(entry.getKey());
			if(null == purOrderObj ){
				continue;
			}
			for (DynamicObject row : entry.getValue()) {
				row.set(price, purOrderObj.getBigDecimal("materialentry.price"));
				row.set(taxprice, purOrderObj.getBigDecimal("materialentry.taxprice"));
			}			
			purlistList.addAll(entry.getValue());
		}
	}

	/**
	 * 
	 * 说明:获取采购订单数据
	 * @param context
	 * @param qfilters
	 * @return
	 */
	private Map<String, DynamicObject> getPurOrderRows(SrcCalcContext context, QFilter qfilters) {
		String selectFields = "billdate,curr.id,materialentry.material.id,materialentry.unit.id,materialentry.price,materialentry.taxprice";
		// Each material, unit and currency group is sorted by billdate descending and then
		// auditdate descending, so the newest order line comes first.
		String orderby = " materialentry.material, materialentry.unit,curr.id, billdate desc, auditdate desc";
		DynamicObjectCollection rows = QueryServiceHelper.query("pur_order", selectFields, qfilters.toArray(), orderby);
		// groupingBy keeps encounter order, so value.get(0) is the newest order line for each key.
		return (Map<String, DynamicObject>) rows.stream().collect(Collectors.groupingBy(
				e -> e.getString("materialentry.material.id") + '_'  + e.getString("materialentry.unit.id")  + '_'  +e.getString("curr.id")
						, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
	}

	/**
	 * 
	 * 说明:根据项目月份数，物料，单位，币种等查询采购订单数据
	 * @param context
	 * @return
	 */
	private QFilter getPurOrderFilter(SrcCalcContext context, Set<Long> materialIds, Set<Long> unitIds, Set<Long> currencyIds) {
		
		//取参与定标报价的月份数，未设置时取默认值
		QFilter projectFilter = new QFilter("id", "=", context.getProjectObj().getPkValue());
		// The result is used without a null check, so the project must have a src_project_base
		// record.
		DynamicObject baseObj = QueryServiceHelper.queryOne("src_project_base", "monthnum", projectFilter.toArray());
		int monthnum = baseObj.getInt("monthnum");
		// A month count of 0 counts as unset, and the configured default is read instead, with 12
		// passed as the fallback.
		if(monthnum == 0){
			monthnum = Integer.parseInt(
					PdsDefaultConfigUtil.getDefaultValue(baseObj, "src_project", "src_project_base", "monthnum", 12).toString());
		}
		// A month is taken as 30 days: with monthnum 12 the window starts 360 days before now.
		Date historyDate = SrcDateUtils.getDateByOffsetDay(TimeServiceHelper.now(), -monthnum * 30);
		
		QFilter qfilters = new QFilter("billstatus", "in", PdsCommonUtils.buildSet(new String[] {BillStatusEnum.AUDIT.getVal(),BillStatusEnum.CLOSED.getVal()}));
		qfilters.and("billdate", ">=", historyDate);
		qfilters.and("materialentry.material", "in", materialIds);
		qfilters.and("materialentry.unit", "in", unitIds);
		qfilters.and("curr", "in", currencyIds);
		// A line passes when either its untaxed or its taxed price is positive, so one of the two
		// copied prices can still be zero.
		qfilters.and( new QFilter("materialentry.price", ">", BigDecimal.ZERO).or("materialentry.taxprice", ">", BigDecimal.ZERO));
		
		return qfilters;
	}

	/**
	 * 
	 * 说明: 找出需更新价格的寻源清单行
	 * @param context
	 * @return
	 */
	private DynamicObject[] getUpdatePurlistRows(SrcCalcContext context) {
		String selectFields = "material,unit,currency,price2,price3";
		QFilter qfilters = getProjectPurlistFilter(context);
		// load returns data objects that can be changed and saved, unlike the query used for
		// purchase orders.
		return BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilters.toArray());
	}

	/**
	 * 
	 * 说明:项目寻源清单的过滤条件
	 * @param context
	 * @return
	 */
	private QFilter getProjectPurlistFilter(SrcCalcContext context) {
		QFilter qfilters = new QFilter("project", "=", context.getProjectObj().getPkValue());
		qfilters.and("entrystatus", "in", PdsCommonUtils.buildSet(new String[] {ProjectStatusEnums.OPENED.getValue(),ProjectStatusEnums.CLOSED.getValue()}));
		// Rows without a material are left out, since they cannot form a matching key.
		qfilters.and("material", ">", 0L);
		return qfilters;
	}

}
