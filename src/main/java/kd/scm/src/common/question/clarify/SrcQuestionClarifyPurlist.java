/*
 * For a price clarification bill in an opened project, writes the new values from the bill's
 * changed entry rows back onto the matching src_purlistf7 records. getChgEntryIdMap keys the rows
 * flagged isnew by their srcentryid. getPurlistObjs loads the object records with those ids in the
 * bill's project. updatePurlist then handles each matched record in turn. It first keeps the
 * first-time values, then copies the "_new" fields onto the record and recalculates price and
 * amount. Finally it writes the results back into the clarify row, and saves both the records and
 * the bill.
 */
package kd.scm.src.common.question.clarify;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 隐含标的变更
 */
public class SrcQuestionClarifyPurlist implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		DynamicObject billObj = PdsCommonUtils.getBillObjFromContext(context, SrmCommonUtil.getPkValue(context.getBillObj()), "src_question");
		// 价格澄清
		if( !context.getBillObj().getBoolean("isclarify") || !"6".equals(billObj.getString("publishtype")) ) {
			return;
		}
		String openstatus = billObj.getString("project.openstatus");
		if( !(BidOpenStatusEnums.BIZOPEN.getValue().equals(openstatus) || BidOpenStatusEnums.OPEN.getValue().equals(openstatus)) ) {
			return;
		}
		purlistHandle(context);
	}
	
	/**
	 * 标的变更处理
	 * @param context
	 */
	public void purlistHandle(ExtPluginContext context) {
		DynamicObject billObj = context.getBillObj();
		Map<Long, DynamicObject> entryIdMap = getChgEntryIdMap(billObj);
		DynamicObject[] purlistObjs = getPurlistObjs(billObj, entryIdMap);
		// When no object record matches, nothing is saved, not even the bill.
		if( null == purlistObjs || purlistObjs.length <= 0 ) {
			return;
		}
		updatePurlist(billObj, purlistObjs, entryIdMap);
	}
	
	/**
	 * 变更行映射
	 * @param billObj
	 * @return
	 */
	public Map<Long, DynamicObject> getChgEntryIdMap(DynamicObject billObj) {
		DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		// A null srcentryid becomes key 0. Collectors.toMap throws IllegalStateException when two
		// isnew rows carry the same srcentryid.
		return rows.stream().filter(e -> e.getBoolean("isnew")).collect(Collectors.toMap(obj -> Optional.ofNullable(obj.getString("srcentryid")).map(Long::parseLong).orElse(0L), obj -> obj));
	}
	
	/**
	 * 获取标的单据
	 * @param billObj
	 * @param entryIdMap
	 * @return
	 */
	public DynamicObject[] getPurlistObjs(DynamicObject billObj, Map<Long, DynamicObject> entryIdMap) {
		long projectId = billObj.getLong("project.id");
		// 变更标的
		QFilter qfilter = new QFilter("project", "=", projectId);
		// Only records whose id is a key of the change map and that belong to this project are
		// loaded.
		qfilter.and("id", "in", entryIdMap.keySet());
		String seelctFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);
		return BusinessDataServiceHelper.load("src_purlistf7", seelctFields, qfilter.toArray());
	}
	
	/**
	 * 标的信息写回
	 * @param billObj
	 * @param purlistObjs
	 * @param entryIdMap
	 */
	public void updatePurlist(DynamicObject billObj, DynamicObject[] purlistObjs, Map<Long, DynamicObject> entryIdMap) {
		// The project comes from the first record. All loaded records share it, because they were
		// filtered by one project id. The query aliases the currency precision as amtprecision,
		// which calcPriceAndAmountByPrice reads.
		QFilter qfilter = new QFilter("id", "=", purlistObjs[0].getLong("project.id"));
		String selectFields = "currency.id curr," + "currency.amtprecision amtprecision," + "taxtype," + "decisiontype"; 
		DynamicObject projectObj = QueryServiceHelper.queryOne("src_projectf7", selectFields, qfilter.toArray());
		// 变更行的字段属性
		List<String> properties = null;
		for( DynamicObject purlistObj : purlistObjs ) {
			DynamicObject newObj = entryIdMap.get(purlistObj.getLong("id"));
			if( Objects.nonNull(newObj) ) {
				// The property list is built once from the first matched row and reused for all
				// rows, since every row comes from the same entry collection.
				if( null == properties ) {
					properties = DynamicObjectUtil.getDynamicAllProperties(newObj);
				}
				// The order is required. First values are captured before setPurlistValue
				// overwrites price and amount. The calculation then runs on the copied values, and
				// the clarify row receives the recalculated figures last.
				writebackFirstValue(purlistObj);
				setPurlistValue(purlistObj, newObj, properties);
				calcPriceAndAmount(projectObj, purlistObj, newObj);
				writebackClarifyEntry(purlistObj, newObj);
			}
		}
		// The clarify rows were changed by writebackClarifyEntry, so the bill is saved as well.
		PdsCommonUtils.saveDynamicObjects(purlistObjs);
		PdsCommonUtils.saveDynamicObjects(billObj);
	}
	
	/**
	 * 计算单价及金额
	 * @param projectObj
	 * @param purlistObj
	 * @param newPurlistObj
	 */
	public void calcPriceAndAmount(DynamicObject projectObj, DynamicObject purlistObj, DynamicObject newPurlistObj) {
		// When decisiontype is "2", the record is always recalculated from its amount. Otherwise
		// the record's qty, already overwritten by setPurlistValue, is compared with the row's own
		// qty field. A difference recalculates from quantity, and equality recalculates from
		// price.
		if( "2".equals(projectObj.getString("decisiontype")) ) {
			calcPriceAndAmountByAmount(projectObj, purlistObj);
		} else {
			if( purlistObj.getBigDecimal("qty").compareTo(newPurlistObj.getBigDecimal("qty")) != 0 ) {
				calcPriceAndAmountByQty(projectObj, purlistObj);
			} else {
				calcPriceAndAmountByPrice(projectObj, purlistObj);
			}
		}
	}
	
	/**
	 * 根据数量计算单价和金额
	 * @param projectObj
	 * @param purlistObj
	 */
	public void calcPriceAndAmountByQty(DynamicObject projectObj, DynamicObject purlistObj) {
		Cal4DynamicObj.calEntryByQty(projectObj, purlistObj);
	}
	
	/**
	 * 根据金额计算单价
	 * @param projectObj
	 * @param purlistObj
	 */
	public void calcPriceAndAmountByAmount(DynamicObject projectObj, DynamicObject purlistObj) {
		if( "2".equals(projectObj.getString("taxtype")) ) {
			Cal4DynamicObj.calEntryByAmount(projectObj, purlistObj);
		} else {
			Cal4DynamicObj.calEntryByTaxAmount(projectObj, purlistObj);
		}
	}
	
	/**
	 * 根据单价计算金额
	 * @param projectObj
	 * @param purlistObj
	 */
	public void calcPriceAndAmountByPrice(DynamicObject projectObj, DynamicObject purlistObj) {
		if( "2".equals(projectObj.getString("taxtype")) ) {
			Cal4DynamicObj.calEntryByPrice(projectObj, purlistObj);
		} else {
			Cal4DynamicObj.calEntryByTaxPrice(projectObj, purlistObj);
		}
		// Only the price branch applies this step. A positive price_uom divides both amounts,
		// rounded HALF_DOWN to the project's amtprecision. For example, amount 1000 with price_uom
		// 3 and amtprecision 2 gives 333.33. A zero or negative price_uom leaves the amounts
		// unchanged.
		int price_uom = purlistObj.getInt("price_uom");
		if( price_uom > 0 ) {
			int amtprecision = projectObj.getInt("amtprecision");
			BigDecimal amount = purlistObj.getBigDecimal("amount").divide(new BigDecimal(price_uom), amtprecision, RoundingMode.HALF_DOWN);
			BigDecimal taxAmount = purlistObj.getBigDecimal("taxamount").divide(new BigDecimal(price_uom), amtprecision, RoundingMode.HALF_DOWN);
			purlistObj.set("amount", amount);
			purlistObj.set("taxamount", taxAmount);
		}
	}
	
	/**
	 * 设置标的值
	 * @param purlistObj
	 * @param newObj
	 * @param properties
	 */
	public void setPurlistValue(DynamicObject purlistObj, DynamicObject newObj, List<String> properties) {
		for( String fieldName : properties ) {
			if( fieldName.contains("_new") ) {
				// Any field whose name contains "_new" is copied to the name cut at its last
				// underscore. For example, price_new sets price and taxamount_new sets taxamount.
				// Fields without "_new" are ignored.
				purlistObj.set(fieldName.substring(0, fieldName.lastIndexOf('_') > 0 ? fieldName.lastIndexOf('_') : fieldName.length()), newObj.get(fieldName));
			}
		}
	}
	
	/**
	 * 变更行数据写回
	 * @param purlistObj
	 * @param row
	 */
	public void writebackClarifyEntry(DynamicObject purlistObj, DynamicObject row) {
		// Puts the recalculated figures, including any price_uom division, back into the row's
		// "_new" fields so the saved bill shows the final values.
		row.set("price_new", purlistObj.get("price"));
		row.set("taxprice_new", purlistObj.get("taxprice"));
		row.set("amount_new", purlistObj.get("amount"));
		row.set("taxamount_new", purlistObj.get("taxamount"));
	}
	
	/**
	 * 标的状态不为A和B且未记录首次值时，记录首次值
	 * @param purlistObj
	 */
	public void writebackFirstValue(DynamicObject purlistObj) {
		String stuats = purlistObj.getString("entrystatus");
		if( ("A".equals(stuats) || "B".equals(stuats)) ) {
			return;
		}
		// The first values are written only when all four are zero or below, so a later
		// clarification never overwrites them. Records in entry status A or B are skipped
		// entirely.
		if( purlistObj.getBigDecimal("firstprice").compareTo(BigDecimal.ZERO) <= 0
				&& purlistObj.getBigDecimal("firsttaxprice").compareTo(BigDecimal.ZERO) <= 0
				&& purlistObj.getBigDecimal("firstamount").compareTo(BigDecimal.ZERO) <= 0
				&& purlistObj.getBigDecimal("firsttaxamount").compareTo(BigDecimal.ZERO) <= 0 ) {
			purlistObj.set("firstprice", purlistObj.get("price"));
			purlistObj.set("firsttaxprice", purlistObj.get("taxprice"));
			purlistObj.set("firstamount", purlistObj.get("amount"));
			purlistObj.set("firsttaxamount", purlistObj.get("taxamount"));
		}
	}

}
