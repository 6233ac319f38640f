/*
 * On audit of a sourcing decision, stamps the current user and time as creator of the contract
 * bill whose key equals the project's, then turns each qualifying purchase-list row into a
 * contract entry with its price tiers. process runs initContractCreator first, then
 * createContractEntry. For each row, createContractEntry creates an entry with the same id, fills
 * it through setEntryValue, rescales its prices through recalculatePrice and collects its tiers
 * through createTieredEntry. It saves all entries before all tiers. Rows that already have a
 * contract entry for the project are skipped, so repeating the audit adds no duplicates.
 */
package kd.scm.src.common.contract;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsParameterUtils;

/**
 * 寻源定标审核时处理处理器
 *
 */
public class SrcDecisionContractHandlerAudit implements ISrcDecisonToContractHandler{
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 初始化合同创建人
		initContractCreator(context);
		// 创建合同分录
		createContractEntry(context);
	}
	
	/**
	 * 初始化当前用户至合同创建人
	 * @param context
	 */
	private void initContractCreator(ExtPluginContext context){
		// The contract bill is loaded by the project's primary key, so the contract and the
		// sourcing project share one id.
		DynamicObject contract = BusinessDataServiceHelper.loadSingle(context.getBillObj().getPkValue(), "src_contract");
		contract.set("creator", RequestContext.get().getCurrUserId());
		contract.set("createtime", TimeServiceHelper.now());
		SaveServiceHelper.save(new DynamicObject[] { contract });
	}

	/**
	 * 定标至合同
	 */
	protected void createContractEntry(ExtPluginContext context) {
		// 入围标志的值
		Set<String> resultValueSet = PdsParameterUtils.getResultValueSet();
		// 寻源项目ID
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		// A row qualifies when it belongs to this project, its entry status is opened and its
		// result is one of the shortlisted values read from the parameters.
		QFilter qFilters = new QFilter("project.id", "=", projectId).and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue())
				.and("result", "in", resultValueSet);
		// The purchase-list restriction applies only when the context supplies a non-empty id
		// list; otherwise every qualifying row of the project is taken.
		if(null != context.getPurlistIds() && context.getPurlistIds().size() > 0)
		 qFilters.and("purlist","in",context.getPurlistIds());
		
		// Purchase-list rows that already appear in this project's contract entries are excluded,
		// which keeps a repeated audit from creating the same entry twice.
		qFilters.and("purlist", "not in", getContractPurlistIds(projectId));

		// 获取物料的全部字段
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", true);
		// 符合条件的物料
		DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", selectFields, qFilters.toArray());

		// With no qualifying rows, neither entries nor tiers are saved.
		if (null == purlistObjs || purlistObjs.length == 0) {
			return;
		} else {
			List<DynamicObject> contractObjList = new ArrayList<DynamicObject>(purlistObjs.length);
			// Four tiers per row is only an initial capacity; the list grows if a row has more.
			List<DynamicObject> tieredObjList = new ArrayList<DynamicObject>(purlistObjs.length * 4);
			String tieredFields = DynamicObjectUtil.getSelectfields("src_purlist_tiered", true);
			// The entry's property names are read once from a blank object and reused for every
			// row.
			List<String> propertys = DynamicObjectUtil.getDynamicAllProperties(BusinessDataServiceHelper.newDynamicObject("src_contractentry"));
			for (DynamicObject purlistObj : purlistObjs) {
				DynamicObject contractObj = BusinessDataServiceHelper.newDynamicObject("src_contractentry");
				// The entry takes the purchase-list row's id, and createTieredEntry links tiers
				// through that id, so it must be set before that call.
				contractObj.set("id", purlistObj.getPkValue());
				setEntryValue(purlistObj, contractObj, propertys);
				// This must run after setEntryValue, because it reads the copied price, taxprice,
				// price_uom and currency.
				recalculatePrice(contractObj);
				createTieredEntry(purlistObj, contractObj, tieredObjList, tieredFields);
				// billid is set after the copy so that it wins over any copied value;
				// getContractPurlistIds and the unaudit handler find entries by billid.
				contractObj.set("billid", projectId);
				contractObjList.add(contractObj);
			}

			// Entries are saved before the tiers that point to them.
			PdsCommonUtils.saveDynamicObjects(contractObjList);
			PdsCommonUtils.saveDynamicObjects(tieredObjList);// 保存阶梯
		}
	}

	/**
	 * 生成合同阶梯
	 * @param purlistObj	寻源成交物料单据
	 * @param contractObj	合同分录
	 * @param tieredObjList	合同阶梯列表
	 * @param tieredFields  合同阶梯动态字段
	 */
	protected void createTieredEntry(DynamicObject purlistObj, DynamicObject contractObj, List<DynamicObject> tieredObjList, String tieredFields) {
		// Source tiers are found by the purchase-list row's id in their entryid field.
		QFilter qfilter = new QFilter("entryid", "=", purlistObj.getPkValue());
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlist_tiered", tieredFields, qfilter.toArray());
		// A row without tiers adds nothing to the shared list.
		if (null != rows && rows.size() != 0) {
			for (DynamicObject row : rows) {
				DynamicObject tieredObj = BusinessDataServiceHelper.newDynamicObject("src_contract_tiered");
				tieredObj.set("tieredqtyfrom", row.get("tieredqtyfrom"));
				tieredObj.set("tieredqtyto", row.get("tieredqtyto"));
				tieredObj.set("tieredprice", row.get("tieredprice"));
				tieredObj.set("tieredtaxprice", row.get("tieredtaxprice"));
				tieredObj.set("tierednote", row.get("tierednote"));
				tieredObj.set("tieredunit", row.get("tieredunit"));
				tieredObj.set("tieredcurr", row.get("tieredcurr"));
				tieredObj.set("tieredproject", row.get("tieredproject"));
				// Each tier points to the contract entry, whose id equals the purchase-list row
				// id.
				tieredObj.set("entryid", contractObj.getPkValue());
				tieredObjList.add(tieredObj);
			}
		}
	}

	/**
	 * 组装合同分录数据
	 * @param sourceObj
	 * @param targetObj
	 * @param propertys
	 */
	protected void setEntryValue(DynamicObject sourceObj, DynamicObject targetObj, List<String> propertys) {
		// The source field name is the target property with "entry_" removed, so a property
		// "entry_qty" reads "qty" from the source, and a property without that prefix reads the
		// same name.
		for (String property : propertys) {
			if ("entryid".equals(property))
				continue;
			String fieldName = property.replace("entry_", "");
			// Any exception while reading or setting one property is swallowed; that property
			// stays unset and the loop continues with the next one.
			try {
				// suppliernumber and bdsupplier are skipped here because the supplier branch below
				// fills both.
				if ("suppliernumber".equals(fieldName) || "bdsupplier".equals(fieldName))
					continue;
				Object obj = sourceObj.get(fieldName);
				// Reference values are stored as the referenced object's primary key.
				if (obj instanceof DynamicObject) {
					if (Objects.equals(property, "supplier")) {
						targetObj.set("suppliernumber", ((DynamicObject) obj).getPkValue());// 供应商
						targetObj.set("bdsupplier", ((DynamicObject) obj).getPkValue());// 基础数据供应商
					}
					targetObj.set(property, ((DynamicObject) obj).getPkValue());
				} else {
					// suppliername is filled from the source's supplier name only while the
					// target's suppliername is still empty.
					if(Objects.equals(property, "suppliername")) {//处理供应商名称为空的情况
						if(StringUtils.isEmpty(targetObj.getString("suppliername")))
							targetObj.set(property, sourceObj.getString("supplier.name"));
					} else targetObj.set(property, obj);
				}
			} catch (Exception ex) {}
		}
	}	

	/**
	 * 按单位折算率重算单价
	 * @param contractObj
	 */
	protected void recalculatePrice(DynamicObject contractObj) {
		// A zero or negative conversion rate leaves both prices as copied.
		BigDecimal price_uom = contractObj.getBigDecimal("price_uom");//单位折算率
		if(price_uom.compareTo(BigDecimal.ZERO) <= 0){
			return; 
		}
		
        // A currency precision of 0 is replaced by 6 decimal places.
        int priceprecision = contractObj.getInt("currency.priceprecision"); 
        if(priceprecision == 0) {
        	priceprecision = 6;
        }
        // Example: price 120 with price_uom 12 and precision 2 gives 10.00, and taxprice 135.6
        // gives 11.30, each rounded half up.
        contractObj.set("price", contractObj.getBigDecimal("price").divide(price_uom, priceprecision, RoundingMode.HALF_UP));
        contractObj.set("taxprice", contractObj.getBigDecimal("taxprice").divide(price_uom, priceprecision, RoundingMode.HALF_UP));
	}
	
	/**
	 * 获取合同物料
	 * @param projectId
	 * @return
	 */
	protected Set<Long> getContractPurlistIds(long projectId){
		// Returns the purchase-list ids of contract entries already saved under this project, or
		// an empty set when there are none.
		QFilter qfilters = new QFilter("billid", "=", projectId);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_contractentry", "purlist.id", qfilters.toArray());
		return rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
	}

}
