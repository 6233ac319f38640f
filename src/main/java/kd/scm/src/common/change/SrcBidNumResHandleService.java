/*
 * Applies the changed entries of a bid-result change to the stored purchase-list rows. It collects
 * the change component's entries flagged isnew, keyed by the purchase-list id they point at, and
 * loads those purchase-list rows of the change's project. It copies the changed fields across,
 * then recomputes price and amount from the project's currency precision, tax type and decision
 * type. All rows are saved in one call, and the handler reports success and writes a log entry
 * against the change object.
 */
package kd.scm.src.common.change;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 *
 *定标结果变更-数据处理-分包设置、数量、采购清单
 **/
public class SrcBidNumResHandleService implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		// The keys of this map drive both the load filter and the per-row lookup, so only entries
		// flagged isnew ever reach the purchase list.
		Map<Long, DynamicObject> entryIdMap = this.getChgEntryIdMap(bidChangeObj);
		DynamicObject[] purlistObjs = this.getPurlistObjs(bidChangeObj, entryIdMap);
		this.updatePurlist(purlistObjs, entryIdMap);
		String message = ResManager.loadKDString("\u53d8\u66f4\u6210\u529f", "SrcBidNumResHandleService_0", "scm-src-common", new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		this.handleLog(handleEvent, message);
		return result;
	}
	
	/**
	 * 获取有变化的变更分录
	 *
	 *
	 * @param bidChangeObj
	 * @return key=源分录id, value=变更分录
	 */
	protected Map<Long, DynamicObject> getChgEntryIdMap(DynamicObject bidChangeObj) {
		DynamicObject chgCompObj = TemplateUtil.getCompData(bidChangeObj, "src_decisionchg");
		DynamicObjectCollection rows = chgCompObj.getDynamicObjectCollection("entryentity");
		// An entry with a null srcentryid gets key 0. Collectors.toMap throws
		// IllegalStateException if two flagged entries share one key, and that includes two null
		// ones.
		return rows.stream()
				.filter(e -> e.getBoolean("isnew"))
				.collect(Collectors.toMap(obj -> Optional.ofNullable(obj.getString("srcentryid")).map(Long::parseLong).orElse(0L), obj -> obj));
	}
	
	
	
	/**
	 * 获取采购清单集合
	 * @param bidChangeObj
	 * @param entryIdMap
	 * @return
	 */
	protected DynamicObject[] getPurlistObjs(DynamicObject bidChangeObj, Map<Long, DynamicObject> entryIdMap) {
		long projectId = bidChangeObj.getLong("project.id");
		QFilter qfilter = new QFilter("project", "=", projectId).and("id", "in", entryIdMap.keySet());
		String seelctFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);
		return BusinessDataServiceHelper.load("src_purlistf7", seelctFields, qfilter.toArray());
	}
	
	/**
	 * 获取采购清单进行字段赋值，并进行计算相关的字段
	 * @param purlistObjs
	 * @param entryIdMap
	 */
	protected void updatePurlist(DynamicObject[] purlistObjs, Map<Long, DynamicObject> entryIdMap) {
		// Needs at least one loaded row. The project settings are read once, from the first row,
		// because getPurlistObjs already limited all rows to one project.
		QFilter qfilter = new QFilter("id", "=", purlistObjs[0].getLong("project.id"));
		String selectFields = "currency.id curr,currency.amtprecision amtprecision,taxtype,decisiontype";
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_projectf7", selectFields, qfilter.toArray());
		List<String> properties = null;
		for(DynamicObject purlistObj:purlistObjs) {
			DynamicObject newObj = entryIdMap.get(purlistObj.getLong("id"));
			if(Objects.nonNull(newObj)) {
				// The property list is read from the first matched change entry and reused for the
				// rest, since all entries come from the same entry collection.
				if(null == properties) {
					properties = DynamicObjectUtil.getDynamicAllProperties(newObj);
				}
				this.setPurlistValue(purlistObj, newObj, properties);
				this.calcPriceAndAmount(projectObj, purlistObj, newObj);
			}
		}
		PdsCommonUtils.saveDynamicObjects(purlistObjs);
	}
	
	/**
	 * 定标方式为按金额时，按金额计算
	 * 否则数量有变化时按数量计算，数量无变化时按单价计算
	 * @param projectObj
	 * @param purlistObj
	 * @param newPurlistObj
	 */
	protected void calcPriceAndAmount(DynamicObject projectObj, DynamicObject purlistObj, DynamicObject newPurlistObj) {
		// Decision type "2" recalculates from amount. Otherwise, setPurlistValue has already
		// copied any qty_new into the row's qty, so comparing it with the entry's qty detects a
		// quantity change. For example, 10 changed to 12 takes the quantity path, while an
		// unchanged quantity takes the price path.
		if("2".equals(projectObj.getString("decisiontype"))) {
			this.calcPriceAndAmountByAmount(projectObj, purlistObj);
		}else if(purlistObj.getBigDecimal("qty").compareTo(newPurlistObj.getBigDecimal("qty")) != 0) {
			this.calcPriceAndAmountByQty(projectObj, purlistObj);
		}else {
			this.calcPriceAndAmountByPrice(projectObj, purlistObj);
		}
	}
	
	protected void calcPriceAndAmountByQty(DynamicObject projectObj, DynamicObject purlistObj) {
		Cal4DynamicObj.calEntryByQty(projectObj, purlistObj);
	}
	
	protected void calcPriceAndAmountByAmount(DynamicObject projectObj, DynamicObject purlistObj) {
		// Tax type "2" recalculates from the amount; every other value recalculates from the
		// tax-inclusive amount.
		if("2".equals(projectObj.getString("taxtype"))) {
			Cal4DynamicObj.calEntryByAmount(projectObj, purlistObj);
		}else {
			Cal4DynamicObj.calEntryByTaxAmount(projectObj, purlistObj);
		}
	}
	
	protected void calcPriceAndAmountByPrice(DynamicObject projectObj, DynamicObject purlistObj) {
		// Tax type "2" recalculates from the price; every other value recalculates from the
		// tax-inclusive price.
		if("2".equals(projectObj.getString("taxtype"))) {
			Cal4DynamicObj.calEntryByPrice(projectObj, purlistObj);
		}else {
			Cal4DynamicObj.calEntryByTaxPrice(projectObj, purlistObj);
		}
		
		int price_uom = purlistObj.getInt("price_uom");
		// When price_uom is positive, amount and taxamount are divided by it and rounded half-down
		// to the currency's amount precision. For example, amount 1000 with price_uom 100 and
		// precision 2 becomes 10.00; a zero or negative value leaves the results unchanged.
		if(price_uom > 0) {
			int amtprecision = projectObj.getInt("amtprecision");
			BigDecimal amount = purlistObj.getBigDecimal("amount").divide(new BigDecimal(price_uom), amtprecision, RoundingMode.HALF_DOWN);
			BigDecimal taxAmount = purlistObj.getBigDecimal("taxamount").divide(new BigDecimal(price_uom), amtprecision, RoundingMode.HALF_DOWN);
			purlistObj.set("amount", amount);
			purlistObj.set("taxamount", taxAmount);
		}
	}
	
	
	protected void setPurlistValue(DynamicObject purlistObj, DynamicObject newObj, List<String> properties) {
		for(String fieldName: properties) {
			// A property containing "_new" is written to the name before its last underscore, so
			// qty_new sets qty and a_new_b sets a_new. A name whose only underscore is at position
			// 0 is kept whole. baseunit and baseqty are copied under the same name, and all other
			// properties are ignored.
			if(fieldName.contains("_new")) {
				// 剔除 _new
				purlistObj.set(fieldName.substring(0, fieldName.lastIndexOf('_') <= 0?fieldName.length():fieldName.lastIndexOf('_')), newObj.get(fieldName));
			}else if("baseunit".equals(fieldName) || "baseqty".equals(fieldName)) {
				purlistObj.set(fieldName, newObj.get(fieldName));
			}
		}
	}
	
	/**
	 * Writes the message to the change object's log, so each handler run leaves a record on the
	 * change it processed.
	 */
	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
}
