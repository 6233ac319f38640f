/*
 * Applies a demand-quantity change to a sourcing demand and to the records derived from it. handle
 * loads the demand and its src_demandf7two material rows, then rewrites quantity, tax, amount, tax
 * amount and base quantity on the rows named by the change entries. It then recomputes the
 * demand's summary totals and each scene row's totals, and copies the scene totals onto the
 * matching src_projectf7 record. Purchase-list rows whose sourceentryid matches a changed key are
 * rescaled the same way, and a success message is logged on the change record.
 */
package kd.scm.src.common.change;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 立项数量变更生效
 *
 */
public class SrcDemandQtyChgHandleService implements IDataHandleService {

	private static final long serialVersionUID = 1L;
	
	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		long demandId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("demand"));
		DynamicObject demandObj = BusinessDataServiceHelper.loadSingle(demandId, "src_demand");
		DynamicObject currencyObj = demandObj.getDynamicObject("curr");
		// Scaled amounts are rounded to the currency's amtprecision; 6 decimal places are used
		// when the demand has no currency.
		int amtprecision = 6;
		if(null != currencyObj){
			amtprecision = currencyObj.getInt("amtprecision");
		}
		Map<Long, DynamicObject> chgEntryMap = getChgEntryMap(bidChangeObj);
		// With no change component or no change rows, an empty result is returned and nothing is
		// saved or logged.
		if(null == chgEntryMap || chgEntryMap.size() == 0){
			return result;
		}
		DynamicObject[] materialRows = BusinessDataServiceHelper.load("src_demandf7two", 
				"qty,tax,amount,taxamount,material1,unit2,baseqty,baseunit",
				new QFilter[]{new QFilter("source", "=", demandId)});
		List<DynamicObject> materialList = new ArrayList<>(8);
		// setEntryValue mutates the objects inside materialRows, so the totals computed afterwards
		// from the same array already include the new values; only the changed rows are collected
		// into materialList for saving.
		updateDemandEntry(demandObj, materialRows, chgEntryMap, amtprecision, materialList);
		PdsCommonUtils.saveDynamicObjects(materialList);
		// Demand totals cover every material row, changed or not, so this must run after
		// updateDemandEntry.
		updateDemandSumAmount(demandObj, materialRows);
		updateDemandSceneEntry(demandObj, materialRows);
		PdsCommonUtils.saveDynamicObjects(demandObj);
		// Purchase-list rows are loaded and saved separately, after the demand save, using the
		// same change map.
		updatePurlistEntry(chgEntryMap, amtprecision);
		String message = ResManager.loadKDString("变更成功", "SrcDemandQtyChgHandleService_0", "scm-src-common",
				new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}
	
	protected void updateDemandEntry(DynamicObject demandObj, DynamicObject[] materialRows, 
			Map<Long, DynamicObject> chgEntryMap, int amtprecision, List<DynamicObject> materialList){
		for(DynamicObject mRow : materialRows){
			// Change entries are keyed by their material.id, which is matched here against the
			// material row's own id; rows without an entry stay untouched.
			DynamicObject chgObj = chgEntryMap.get(mRow.getLong("id"));
			if(null != chgObj){
				setEntryValue(mRow, chgObj, amtprecision);
				materialList.add(mRow);
			}
		}
	}
	
	protected void updateDemandSumAmount(DynamicObject demandObj, DynamicObject[] materialRows){
		BigDecimal sumtax = BigDecimal.ZERO;
		BigDecimal sumamount = BigDecimal.ZERO;
		BigDecimal sumtaxamount = BigDecimal.ZERO;
		for(DynamicObject row : materialRows){
			sumtax = sumtax.add(row.getBigDecimal("tax"));
			sumamount = sumamount.add(row.getBigDecimal("amount"));
			sumtaxamount = sumtaxamount.add(row.getBigDecimal("taxamount"));
		}
		demandObj.set("sumtax", sumtax);
		demandObj.set("sumamount", sumamount);
		demandObj.set("sumtaxamount", sumtaxamount);
	}
	
	protected void updateDemandSceneEntry(DynamicObject demandObj, DynamicObject[] materialRows){
		DynamicObjectCollection sceneRows = demandObj.getDynamicObjectCollection("entry");
		for(DynamicObject sceneRow : sceneRows){
			updateDemandSceneAmount(sceneRow, materialRows);
			updateProjectSceneAmount(sceneRow);
		}
	}
	
	protected void updateDemandSceneAmount(DynamicObject sceneRow, DynamicObject[] materialRows){
		BigDecimal sceneamount = BigDecimal.ZERO;
		BigDecimal scenetaxamount = BigDecimal.ZERO;
		// A scene row lists its material rows in the multi-basedata field decisionitem, and only
		// rows whose id is in that set count toward its totals, so a scene with no items ends at
		// zero.
		Set<Long> idSet = MultiBasedataUtils.getBasedataIdSet(sceneRow, "decisionitem");
		List<DynamicObject> rows = Arrays.asList(materialRows).stream().filter(e->idSet.contains(e.getLong("id")))
				.collect(Collectors.toList());
		for(DynamicObject row : rows){
			sceneamount = sceneamount.add(row.getBigDecimal("amount"));
			scenetaxamount = scenetaxamount.add(row.getBigDecimal("taxamount"));
		}
		sceneRow.set("sceneamount", sceneamount);
		sceneRow.set("scenetaxamount", scenetaxamount);
	}
	
	protected void updateProjectSceneAmount(DynamicObject sceneRow){
		String projectno = sceneRow.getString("projectno");
		// Scene rows without a project number have no project record to update.
		if(StringUtils.isBlank(projectno)){
			return;
		}
		// The project is found by bill number; if none is found, the scene totals stay only on the
		// demand. Each scene row with a project causes its own load and save.
		QFilter qfilter = new QFilter("billno", "=", projectno);
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle("src_projectf7",
				"sceneamount,scenetaxamount", qfilter.toArray());
		if(null == projectObj){
			return;
		}
		projectObj.set("sceneamount", sceneRow.get("sceneamount"));
		projectObj.set("scenetaxamount", sceneRow.get("scenetaxamount"));
		PdsCommonUtils.saveDynamicObjects(projectObj);
	}
	
	protected void updatePurlistEntry(Map<Long, DynamicObject> chgEntryMap, int amtprecision){
		String selectFields = "sourceentryid,qty,tax,amount,taxamount,material,unit,baseunit,baseqty";
		// Keys are turned into strings for the in-filter on sourceentryid, and the lookup below
		// converts the stored string back to a long.
		Set<String> sourceEntryIds = chgEntryMap.keySet().stream().map(e->PdsCommonUtils.object2String(e, ""))
				.collect(Collectors.toSet());
		QFilter qfilters = new QFilter("sourceentryid", "in", sourceEntryIds);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7",
				selectFields, qfilters.toArray());
		for(DynamicObject row : rows){
			DynamicObject chgObj = chgEntryMap.get(PdsCommonUtils.object2Long(row.getString("sourceentryid")));
			if(null != chgObj){
				setEntryValue(row, chgObj, amtprecision);
			}
		}
		PdsCommonUtils.saveDynamicObjects(rows);
	}
	
	protected void setEntryValue(DynamicObject row, DynamicObject chgObj, int amtprecision){
		BigDecimal preQty = row.getBigDecimal("qty");
		BigDecimal newQty = chgObj.getBigDecimal("qty");
		BigDecimal tax = row.getBigDecimal("tax");
		BigDecimal amount = row.getBigDecimal("amount");
		BigDecimal taxAmount = row.getBigDecimal("taxamount");
		// Tax and amounts are rescaled in proportion only when the old quantity is positive and
		// differs from the new one. For example, with old qty 10, new qty 4 and precision 2,
		// amount 100 becomes 100×4/10 = 40.00 and tax 13 becomes 5.20. With a zero old quantity
		// the old amounts are kept while the quantity is still overwritten.
		if(preQty.compareTo(BigDecimal.ZERO) > 0 && preQty.compareTo(newQty) != 0){
			tax = tax.multiply(newQty).divide(preQty, amtprecision, RoundingMode.HALF_DOWN);
    		amount = amount.multiply(newQty).divide(preQty, amtprecision, RoundingMode.HALF_DOWN);
    		taxAmount = taxAmount.multiply(newQty).divide(preQty, amtprecision, RoundingMode.HALF_DOWN);
		}
		row.set("qty", chgObj.getBigDecimal("qty"));
		row.set("tax", tax);
		row.set("amount", amount);
		row.set("taxamount", taxAmount);
		// The entity name decides which material and unit fields feed the base-quantity
		// conversion; rows of any other entity keep their old baseqty.
		String name = row.getDynamicObjectType().getName();
		if(Objects.equals(name, "src_demandf7two")){
			row.set("baseqty", CommonUtil.getDesQtyConv(row.getDynamicObject("material1"),
	    			row.getDynamicObject("unit2"), chgObj.getBigDecimal("qty"), row.getDynamicObject("baseunit")));
		} else if(Objects.equals(name, "src_purlistf7")){
			row.set("baseqty", CommonUtil.getDesQtyConv(row.getDynamicObject("material"),
	    			row.getDynamicObject("unit"), chgObj.getBigDecimal("qty"), row.getDynamicObject("baseunit")));
		}
	}
	
	/**
	 * 获取变更分录，按物料分组
	 */
	private Map<Long, DynamicObject> getChgEntryMap(DynamicObject bidChangeObj) {
		// The quantity-change component is fetched by the change record's id; null means there is
		// nothing to apply.
		DynamicObject qtyChgObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_demandqtychg");
		if (null == qtyChgObj) {
			return null;
		}
		DynamicObjectCollection rows = qtyChgObj.getDynamicObjectCollection("entryentity");
		if(rows == null || rows.size() == 0){
			return null;
		}
		// Rows are grouped by material.id and only the first row of each group is kept, so a later
		// duplicate for the same material is ignored.
		Map<Long, DynamicObject> chgEntryMap = rows.stream().collect(Collectors
				.groupingBy(e->e.getLong("material.id"), Collectors.collectingAndThen(Collectors.toList(), value->value.get(0))));
		return chgEntryMap;
	}
	
	/**
	 * 变更日志记录
	 */
	public void handleLog(HandleEvent handleEvent, String message) {
		// Writes the message to the change record's log through SrcBidChangeUtil.
		DynamicObject bidChange = (DynamicObject)handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }

}
