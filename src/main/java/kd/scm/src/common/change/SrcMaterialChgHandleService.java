/*
 * Writes edited subject-matter rows from a change bill back onto the rows they came from, in both
 * the project purchase list and the contract entries. handle reads the change component data and
 * keeps the rows that are marked changed and point to a source entry. It passes them, with the
 * field list of the first such row, to updateMaterialInfo once per target entity. For each matched
 * target row, amounts are rescaled when the quantity changed, the other fields are copied and, on
 * purchase-list rows, six price fields are zeroed. Only the purchase-list pass may then start the
 * comparison recalculation.
 */
package kd.scm.src.common.change;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * <p>Title:标的指定修改变更</p>
 */
public class SrcMaterialChgHandleService implements IDataHandleService{

	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		// 处理结果
		HandleResult result = new HandleResult();
		// 标的指定变更单
		DynamicObject bidChangeObj = handleEvent.getObj();
		// 项目id
		long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
		// 标的指定新增单
		DynamicObject newMaterialObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"),"src_materialchg");
		// With no change component data, or no changed rows tied to a source entry, handle returns
		// the untouched default result without setting success or a message.
		if (null == newMaterialObj) {
			return result;
		}
		// 新单据分录
		DynamicObjectCollection newMaterialRows = newMaterialObj.getDynamicObjectCollection("entryentity");
		List<DynamicObject> newMaterialList = newMaterialRows.stream().filter(e -> {
			return e.getBoolean("ischanged") && e.getLong("srcentryid.id") > 0 ;// 已设置需要变更
		}).collect(Collectors.toList());
		if (newMaterialList == null || newMaterialList.size() == 0) {
			return result;
		}
		// 获取字段
		List<String> propertys = DynamicObjectUtil.getDynamicAllProperties(newMaterialList.get(0));
		// 需求单与项目采购清单更新
		updateMaterialInfo(newMaterialList,"src_purlistf7",propertys,projectId);
		// The purchase list is updated before the contract entries, and both use the field list
		// taken from the first qualifying row. Only the purchase-list pass can start the
		// recalculation.
		updateMaterialInfo(newMaterialList,"src_contractentry",propertys,projectId);
		
		String message = ResManager.loadKDString("变更成功", "SrcMaterialChgHandleService_0", "scm-src-common");
		
		result.setSuccess(true);
		result.setMessage(message);
		
		return result;
	}
	
	/**
	 * 按源分录id将变更后的标的信息写回目标单据，数量变化时按比例重算金额；
	 * 采购清单有金额变化时，对未作废的清单进行综合计算
	 */
	protected void updateMaterialInfo(List<DynamicObject> newMaterialList,String entityName,List<String> propertys,long projectId) {
		Set<Long> srcEntryIds = newMaterialList.stream().map(e -> e.getLong("srcentryid.id")).collect(Collectors.toSet());
		// Indexes the changed rows by source entry id. When two rows point at the same source
		// entry, the first in list order is kept and the other is ignored.
		Map<Long,DynamicObject> entryMap = newMaterialList.stream().collect(Collectors.groupingBy(e
				-> e.getLong("srcentryid.id"), Collectors.collectingAndThen(Collectors.toList(),value -> value.get(0))));
		// Target rows match either through their purlist link or through their own id, which
		// mirrors the two key choices made in the loop below.
		QFilter qfilter = new QFilter("purlist","in",srcEntryIds);
		qfilter.or("id","in",srcEntryIds);
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", false);
		DynamicObject[] targetObjs = BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
		// Fields that are never copied from the change row, so the target keeps its own identity,
		// sequence, supplier, new-flag and type values.
		Set<String> specialFields = new HashSet<>(4);
		specialFields.add("srcentryid"); // 需求单id
		specialFields.add("ischanged"); // 是否需要变更
		specialFields.add("seq"); // 原物料分组
		specialFields.add("supplier");
		specialFields.add("isnew");// 是否新增
		specialFields.add("billtype");// 单据类型
		// 需求单赋值
		boolean isCalculateAmount = false;
		for(DynamicObject targetObj : targetObjs) {
			long key = 0;
			// New rows are keyed by their own id, and existing rows by the purlist they point to.
			// A target with no matching change row is still saved, without changes.
			if(targetObj.getBoolean("isnew")) {//是否新增，如果是需要的更新的数据，取本数据的id做为key
				key = targetObj.getLong("id");// 需求单id
			}else {
				key = targetObj.getLong("purlist.id");// 需求单id
			}
			DynamicObject sourceObj = entryMap.get(key);
			if(null != sourceObj) {
				// calculateAmount sits left of the OR so it runs for every matched row. With the
				// accumulated flag first, short-circuiting would skip the rescale once an earlier
				// row had returned true.
				isCalculateAmount = calculateAmount(propertys,sourceObj,targetObj) || isCalculateAmount;
				// Rescaling must come before this copy, because calculateAmount reads the target's
				// old quantity and this copy overwrites it with the new one.
				setEntryValue(sourceObj,targetObj,propertys,specialFields);
				if ("src_purlistf7".equals(entityName)) {
					cleanOtherValue(targetObj);
				}
			}
		}
		PdsCommonUtils.saveDynamicObjects(targetObjs);
		// Recalculation needs a changed amount in this purchase-list pass and at least one open
		// purchase-list row for the project.
		if("src_purlistf7".equals(entityName) && isCalculateAmount) {
			QFilter purlistfilter = new QFilter("project", "=", projectId).and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());; // 未作废的项目
			if(QueryServiceHelper.exists("src_purlistf7", purlistfilter.toArray())) {
				// 变更后，进行综合计算 
				SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
			}
		}
	}

	/**
	 * Runs after setEntryValue, so these six price fields end at zero even if the change row
	 * carried values for them.
	 */
	private void cleanOtherValue(DynamicObject targetObj) {
		targetObj.set("price2", 0);
		targetObj.set("price3", 0);
		targetObj.set("price12", 0);
		targetObj.set("price13", 0);
		targetObj.set("price14", 0);
		targetObj.set("price15", 0);
	}

	/**
	 * 若变更后的数量有变化，按新旧数量的比例重算金额类字段：
	 * 新数量>0且原数量>0: percentage = newQty/oldQty
	 * 新数量>0且原数量=0: percentage = newQty
	 * 新数量<=0或数量未变化: 不处理
	 * 金额按币别金额精度四舍五入
	 * @return 进行了金额计算
	 */
	protected boolean calculateAmount(List<String> propertys, DynamicObject sourceObj, DynamicObject targetObj) {
		// Example: an old quantity of 4 and a new one of 6 give a ratio of 1.5000000000, so an
		// amount of 100.00 at precision 2 becomes 150.00. An old quantity of 0 with a new one of 3
		// uses 3 itself as the ratio, turning 10 into 30. The same ratio is applied to all five
		// amount fields.
		if(propertys.contains("qty")) {
			BigDecimal newQty = sourceObj.getBigDecimal("qty");
			BigDecimal oldQty = targetObj.getBigDecimal("qty");
			BigDecimal percentage = BigDecimal.ONE;// 转换系数初始化
			if (newQty.compareTo(BigDecimal.ZERO) > 0 && oldQty.compareTo(newQty) != 0) { // 新数量>0且数量有变化
				int scale = getAmtPrecision(targetObj);// 金额精度
				if (oldQty.compareTo(BigDecimal.ZERO) == 0) {
					percentage = newQty;
				} else {
					// Ten decimal places with half-down rounding here. Rounding to the currency
					// precision happens later, half up, in setNewValue.
					percentage = newQty.divide(oldQty, 10, RoundingMode.HALF_DOWN);
				}
				setNewValue(targetObj, "amount", percentage,scale);
				setNewValue(targetObj, "tax", percentage,scale);
				setNewValue(targetObj, "taxamount", percentage,scale);
				setNewValue(targetObj, "locamount", percentage,scale);
				setNewValue(targetObj, "loctaxamount", percentage,scale);
				return true;
			}
		}
		return false;
	}
	
	protected void setEntryValue(DynamicObject sourceObj,DynamicObject targetObj,List<String> propertys,Set<String> specialFields){
		for(String property : propertys){
			if(specialFields.contains(property)){
				continue;
			}
			// A property the target's type does not define is skipped. This lets one field list be
			// applied to both purchase-list and contract-entry rows.
			DynamicProperty dyProperty = targetObj.getDynamicObjectType().getProperty(property);
			if(null == dyProperty){
				continue;
			}
			Object obj = sourceObj.get(property);
			// References are stored by primary key, collections go through
			// PdsCommonUtils.cloneCols, and any other value is set as read from the source.
			if(obj instanceof DynamicObject) {
				targetObj.set(property, ((DynamicObject)obj).getPkValue());
			}else if(obj instanceof DynamicObjectCollection) {
				targetObj.set(property, PdsCommonUtils.cloneCols(sourceObj,property));
			}else {
				targetObj.set(property,obj);
			}
		}
	}
	
	protected int getAmtPrecision(DynamicObject purlistObj) {
		// Uses 6 decimals when the row has no currency object, and the currency's amount precision
		// otherwise.
		int amtPrecision = 6;
		Object currencyObj =  purlistObj.get("currency");
		if(currencyObj instanceof DynamicObject) {
			DynamicObject currency = (DynamicObject)currencyObj;
			amtPrecision = currency.getInt("amtprecision");
		}
		return amtPrecision;
	}
	
	private void setNewValue(DynamicObject targetObj, String fieldName, BigDecimal percentage,int scale) {
		// The stored value is multiplied in place. For example, a tax of 12.345 with a ratio of 2
		// gives 24.690, stored as 24.69 at scale 2.
		BigDecimal newValue = targetObj.getBigDecimal(fieldName).multiply(percentage).setScale(scale, BigDecimal.ROUND_HALF_UP);
		targetObj.set(fieldName, newValue);
	}
	
}
