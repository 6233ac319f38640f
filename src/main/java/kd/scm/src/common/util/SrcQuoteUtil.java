/*
 * Creates, checks for and deletes tnd_quotebill quote bills tied to src_purlist purchase lists.
 * Both creation entry points load the purchase lists with their template entries, map each bill id
 * to its non-empty component data, then walk supplier group keys split on "_", whose first part is
 * the purchase list id and second the supplier id, each mapped to a list of package or purchase
 * list ids. For each group, createQuoBill builds and saves a header, and createCompData then
 * clones each component, filters its entryentity rows by that id list, and saves it. The header is
 * saved first because every cloned component takes its primary key as parentid.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TenderSupplierUtils;
import kd.scm.pds.common.util.TndQuoteUtil;

import org.apache.commons.lang3.StringUtils;

/**
 *@description :询价单工具类
 */
public class SrcQuoteUtil {
	/**
	 * 删除项目对应的询价单
	 * @param objs
	 * @return
	 */
	public static OperationResult deleteQuoteBill(DynamicObject[] objs){
		// The objs are projects; their ids are collected, and an empty list returns a blank
		// OperationResult without querying or deleting anything.
		List<Long> idList = DynamicObjectUtil.array2ListId(objs, "id");
		if(idList.size() == 0) {
			return new OperationResult();
		}
		
		// Quote bills are found through their project field, so every quote bill of every given
		// project is deleted, whatever its supplier or status.
		QFilter filter = new QFilter("project",QCP.in,idList);
		DynamicObjectCollection quoBillCols = QueryServiceHelper.query("tnd_quotebill", "id", new QFilter[] {filter} );
		List<Long> quoBillIdList = DynamicObjectUtil.col2ListId(quoBillCols, "id");
		OperateOption option = OperateOption.create();
		// Both option variables are passed as the string "true", so the delete operation runs with
		// validation skipped and permission flagged as already held.
		option.setVariableValue("ignoreValidation", String.valueOf(true));
		option.setVariableValue("ishasright", String.valueOf(true));
		return OperationServiceHelper.executeOperate("delete", "tnd_quotebill", quoBillIdList.toArray(new Long[0]), option);
	}
	
	/**
	 * 校验是否供应商已参与响应该项目
	 * @param obj
	 * @return
	 */
	public static boolean isSupplierQuoted(DynamicObject obj){
		// True when at least one audited quote bill exists for this project; the filter has no
		// supplier condition, so any supplier's audited bill counts.
		QFilter filter = new QFilter("project",QCP.in,obj.getPkValue());
		filter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal());
		return QueryServiceHelper.exists("tnd_quotebill", new QFilter[] {filter} );
	}
	
	/**
	 * 通过供应商列表创建询价单
	 * @param objs 采购清单数据包
	 * @param supColList 供应商数据包
	 */
    public static void createQuoteBillBySupCol(DynamicObject[] objs,List<DynamicObject> supColList) {
		// Builds quote bills for an explicit supplier list instead of the project change data; an
		// empty input returns without loading anything.
		List<Long> idList = DynamicObjectUtil.array2ListId(objs, "id");
		if(idList.size() == 0) {
			return;
		}
		
		QFilter filter = new QFilter("id",QCP.in,idList);
		Map<String, DynamicObject> billID_objMap = new HashMap<String, DynamicObject>(4);
		Map<String, Map<String, DynamicObject>> billID_compKeyMap = new HashMap<String, Map<String, DynamicObject>>(4);
		// Loads the fields that createQuoBill and createCompData read later, including template
		// entries, sourcetype.number and the project's publish flag, plus srctype.id.
		String selectFields = "id,template,org,ismustapply,managetype,isitemsupplier,stopbiddate,isadd," +
				"tplentry.tmp_template,tplentry.tmp_component,tplentry.tmp_bizobject,"
				+ "sourcetype.number,srctype.id,projectf7.isviepush";
		
		//查询所有的的采购清单
		DynamicObject[] purListObjs = BusinessDataServiceHelper.load("src_purlist", selectFields, new QFilter[] {filter});
		// For each purchase list, collects the components that have data, keyed by component key;
		// components whose getCompData result is null are left out of the map and so are never
		// copied.
		for(DynamicObject obj :purListObjs) {
			Map<String, DynamicObject> compKey_objMap = new HashMap<String, DynamicObject>(4);
			List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj);
			for(String compKey : compKeyList) {
				DynamicObject compObj = TemplateUtil.getCompData(obj, compKey);
				if(null == compObj) {
					continue;
				}
				
				compKey_objMap.put(compKey, compObj);
			}
			
			//单据objMap
			billID_objMap.put(obj.getPkValue().toString(), obj);
			
			//单据compKeyMap
			billID_compKeyMap.putIfAbsent(obj.getPkValue().toString(), compKey_objMap);
		}
		
		//供应商分组数据
		Map<String, List<String>> supKey_packageId = SrcTenderUtil.getSupGroupSetByData(purListObjs,supColList);
		
		List<String> supKeyList = new ArrayList<String>(supKey_packageId.keySet());
		if(supKeyList.size() == 0) {
			return;
		}
		
		for(String supGroup : supKeyList) {
			// A group key such as "1001_2002" gives the purchase list id "1001"; groups whose bill
			// was not among the loaded lists are skipped.
			Object[] keys = CommonUtil.str2objs(supGroup, "_");
			if(keys.length < 1) {
				continue;
			}
			
			String billId = keys[0].toString();
			DynamicObject billObj = billID_objMap.get(billId);
			if(null == billObj) {
				continue;
			}
			
			Map<String, DynamicObject> compKey_objMap = billID_compKeyMap.get(billId);
			
			//供应商分组对应的采购包或采购清单ID
			List<String> pkgOrPurListidList = null;
			
			String manageType = billObj.getString("managetype");
			// Only the package path takes the group's id list; when managetype is "3" the list
			// passed on stays null.
			if(!"3".equals(manageType)) {
				//按采购包
				pkgOrPurListidList = supKey_packageId.get(supGroup);	
			}
			
			// No change bills are passed here, so the header gets no remark.
			DynamicObject quoBill = createQuoBill(supGroup,billObj,null);
			createCompData(quoBill, pkgOrPurListidList, compKey_objMap, manageType);
		}
	}
	
    /**
	 * 创建询价单
	 * @param objs 采购清单数据
	 * @param bidChangeObjs 项目变更单
	 */
	public static void createQuoteBill(DynamicObject[] objs,DynamicObject[] bidChangeObjs) {
		// Same flow as createQuoteBillBySupCol, but the supplier groups are derived from the
		// purchase lists and the project change bills, and two groupings are used: by package and
		// by material.
		List<Long> idList = DynamicObjectUtil.array2ListId(objs, "id");
		if(idList.size() == 0) {
			return;
		}
		
		QFilter filter = new QFilter("id",QCP.in,idList);
		Map<String, DynamicObject> billID_objMap = new HashMap<String, DynamicObject>(4);
		Map<String, Map<String, DynamicObject>> billID_compKeyMap = new HashMap<String, Map<String, DynamicObject>>(4);
		String selectFields = "id,template,org,ismustapply,managetype,isitemsupplier,stopbiddate,isadd,tplentry.tmp_template,tplentry.tmp_component,tplentry.tmp_bizobject," + 
		"sourcetype.number,projectf7.isviepush";
		//查询所有的的采购清单
		DynamicObject[] purListObjs = BusinessDataServiceHelper.load("src_purlist", selectFields, new QFilter[] {filter});
		for(DynamicObject obj:purListObjs) {
			Map<String, DynamicObject> compKey_objMap = new HashMap<String, DynamicObject>(4);
			List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj);
			for(String compKey:compKeyList) {
				DynamicObject compObj = TemplateUtil.getCompData(obj, compKey);
				if(null == compObj) {
					continue;
				}
				
				compKey_objMap.put(compKey, compObj);
			}
			
			//单据objMap
			billID_objMap.put(obj.getPkValue().toString(), obj);
			
			//单据compKeyMap
			billID_compKeyMap.putIfAbsent(obj.getPkValue().toString(), compKey_objMap);
		}
		
		//供应商分组数据
		Map<String, List<String>> supKey_packageId = SrcTenderUtil.getSupGroupSet(objs, bidChangeObjs);
		Map<String, List<String>> supKey_matIdMap = SrcTenderUtil.getSupMatGroupSet(objs, bidChangeObjs);
		
		// Keys from the package grouping come first, then the material grouping keys; each key is
		// processed on its own, yielding one quote bill header per processed key.
		List<String> supKeyList=new ArrayList<String>();
		supKeyList.addAll(supKey_packageId.keySet());
		supKeyList.addAll(supKey_matIdMap.keySet());
		if(supKeyList.size() == 0) {
			return;
		}
		
		for(String supGroup : supKeyList) {
			Object[] keys = CommonUtil.str2objs(supGroup, "_");
			if(keys.length < 1) {
				continue;
			}
			
			String billId = keys[0].toString();
			DynamicObject billObj = billID_objMap.get(billId);
			if(null == billObj) {
				continue;
			}
			
			Map<String, DynamicObject> compKey_objMap = billID_compKeyMap.get(billId);
			
			//供应商分组对应的采购包或采购清单ID
			List<String> pkgOrPurListidList = null;
			
			String manageType = billObj.getString("managetype");
			// Managetype "3" takes the ids from the material grouping map, any other value from
			// the package grouping map; both are looked up with the same group key.
			if("3".equals(manageType)) {
				//按采购物料
				pkgOrPurListidList = supKey_matIdMap.get(supGroup);	
			}else
			{
				//按采购包
				pkgOrPurListidList = supKey_packageId.get(supGroup);	
			}
			
			// The change bills are passed so the first one's remark is copied onto the header.
			DynamicObject quoBill = createQuoBill(supGroup,billObj,bidChangeObjs);
			createCompData(quoBill, pkgOrPurListidList, compKey_objMap, manageType);
		}
	}
	
	/**
	 * 根据供应商分组生成询价单头
	 * @param supGroup 供应商分组
	 * @param billObj
	 * @param bidChangeObjs 项目变更单
	 * @return 询价单头
	 */
	private static  DynamicObject createQuoBill(String supGroup,DynamicObject billObj, DynamicObject[] bidChangeObjs){
		// A group key with fewer than two parts returns a new, unsaved object with no primary key
		// or field values set, and createCompData then reads its empty supplier fields.
		DynamicObject quoBill = BusinessDataServiceHelper.newDynamicObject("tnd_quotebill");
		Object[] keys = CommonUtil.str2objs(supGroup, "_");
		if(keys.length < 2) {
			return quoBill;
		}
		
		String billId = String.valueOf(keys[0]);
		String supId = String.valueOf(keys[1]);
		
		// The primary key is assigned before the code rule call, which receives the bill object.
		ORMUtil.setPrimaryKey(quoBill);
		
		//编码规则
		String billNo = CodeRuleServiceHelper.getNumber("tnd_quotebill",quoBill, null);
		quoBill.set("billno", billNo);
		
		DynamicObject template = billObj.getDynamicObject("template");
		if(null != template) {
			quoBill.set("template", template.getPkValue());
		}
		
		DynamicObject org = billObj.getDynamicObject("org");
		// A purchase list without an org stores 0 as the org id.
		quoBill.set("org", null == org ? 0l : org.getPkValue());
		quoBill.set("supplier", supId);
		
		// The supplier type string is also used as the entity name when loading the supplier
		// record below and in createCompData.
		String supType = SupplierUtil.getSupType(billObj);
		quoBill.set("suppliertype", supType);
		
		DynamicObject supplier = BusinessDataServiceHelper.loadSingle(Long.valueOf(supId), supType);
		if(null != supplier) {
			DynamicObject bizPartner = SupplierUtil.getBizPartner(supplier.getPkValue(), supType);
			if(null != bizPartner) {
				quoBill.set("bizpartner", bizPartner.getPkValue());
			}
		}
		
		//招标项目
		quoBill.set("project", billId);
		quoBill.set("creator", RequestContext.get().getCurrUserId());
		
		Date now = TimeServiceHelper.now();
		// A missing stop-bid date falls back to SrcDateUtils.getMaxDate, so the bill has no
		// effective deadline.
		Date deadLine = billObj.getDate("stopbiddate") == null? SrcDateUtils.getMaxDate() : billObj.getDate("stopbiddate");
		quoBill.set("deadline", deadLine);
		quoBill.set("createtime", now);
		quoBill.set("billstatus", BillStatusEnum.SAVE.getVal());//保存
		quoBill.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());//默认进行中
		//来源类型
		String sourceType = billObj.getString("sourcetype.number");
		boolean isViePublish = billObj.getBoolean("projectf7.isviepush");
		//竞价、电子竞拍或竞价发布时，询价单直接置为提交状态
		if(SourceTypeEnums.VIE.getValue().equals(sourceType)||SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType)
				|| isViePublish) {
			quoBill.set("iscompete",Boolean.TRUE);
			quoBill.set("billstatus", BillStatusEnum.SUBMIT.getVal());//提交
		}
		
		//第一轮回合
		quoBill.set("turns", QuoteTurnsEnums.NEGOTIATE00.getValue());
		// The project's open type is converted to a string, with "1" passed as the fallback value.
		quoBill.set("opentype", PdsCommonUtils.object2String(billObj.get("projectf7.opentype"),"1"));//公开类型
		quoBill.set("isadd", billObj.getBoolean("isadd"));
		// Only the first change bill's remark is used, even when several are given.
		if(bidChangeObjs != null && bidChangeObjs.length > 0) {
			quoBill.set("remark", bidChangeObjs[0].getString("remark"));	
		}
		// Purchasing-agent and supplier-user fields are filled from the project and supplier ids
		// parsed from the group key.
		SupplierUtil.setIsPurAgent(quoBill, Long.parseLong(billId), Long.parseLong(supId));
		SupplierUtil.setSupplierUser(quoBill, Long.parseLong(billId), Long.parseLong(supId));
		// Template entries are built before the field copy below, and both run before the save so
		// the stored header includes them.
		TemplateUtil.createTplEntryData(billObj, quoBill);
		
		//初始化表单字段
		TndQuoteUtil.copyDynamicObjectValueByTarget(billObj, quoBill);
		// The header is persisted here, so createCompData receives a saved bill whose primary key
		// already exists.
		Object[] objs = SaveServiceHelper.save(new DynamicObject[] {quoBill});
		if(objs.length > 0) {
		}
		
		return quoBill;
	}
	
	/***
	 * 生成询价单行明细
	 * @param quoBill 询价单单头
	 * @param idList 包ID、采购物料ID、采购清单ID
	 * @param compKey_objMap 组件、组件数据包
	 * @param manageType 采购模式
	 */
	private static void createCompData(DynamicObject quoBill,List<String> idList, Map<String, DynamicObject> compKey_objMap ,String manageType) {
		// Supplier type and id are read back from the header and used to load the supplier, whose
		// default tax item fills rows that have none.
		String supType = quoBill.getString("suppliertype");
		long supplierId = quoBill.getLong("supplier");
		DynamicObject supplier = BusinessDataServiceHelper.loadSingle(Long.valueOf(supplierId), supType);
		//供应商本位币默认的增值税税目及增值税税率
		DynamicObject supTaxItemObj = supplier.getDynamicObject("taxrate");
		
		// Only managetype "2" counts as by-package when looking up invited supplier purchase list
		// ids.
		boolean isByPackage = "2".equals(manageType);
		//获取 (供应商、采购包)对应PurlistId Set集合
		Map<String, Set<Long>> supplier_PurlistIdSet = TenderSupplierUtils.getSupplier_PurlistIdSet("src_supplierinvite", quoBill.getLong("project"), supplierId, isByPackage);
		
		// The project's purchase list is loaded again to get its component keys, which decide
		// whether a component's rows get the supplier name.
		List<String> compKeys = TemplateUtil.getCompKeyListByTplEntry(
				BusinessDataServiceHelper.loadSingle(Long.valueOf(quoBill.getLong("project")), "src_purlist")
		);
		for (Map.Entry<String, DynamicObject> compKey_obj :compKey_objMap.entrySet()) {
			DynamicObject compData = compKey_obj.getValue();
			String compKey = compKey_obj.getKey();
			
			//克隆组件数据
			DynamicObject newCompData = (DynamicObject)OrmUtils.clone(compData, false, true);
			// The cloned component is re-parented to the quote bill, tagged with its component
			// key, and marked with origin "2".
			newCompData.set("parentid", quoBill.getPkValue());//父ID
			newCompData.set("entitykey", compKey);//组件标识
			newCompData.set("pentitykey", quoBill.getDynamicObjectType().getName());//父组件标识
			newCompData.set("origin", "2");//清单类型
			
			//****** entryEntity 关键单据体, 可能不存在
			DynamicObjectCollection newCols = null;
			try {
				// Components without an entryentity collection throw here; such a component is
				// saved as cloned and the loop moves to the next one.
				newCols = newCompData.getDynamicObjectCollection("entryentity");
			}
			catch (Exception e) {
				//不存在
				SaveServiceHelper.save(new DynamicObject[] {newCompData});
				continue;
			}
			
			//扩展字段则从当前行补齐单据头信息
			setOtherCompEntryData(compKey, quoBill, newCompData);
			
			//获得原始单据体
			newCols.clear();
			DynamicObjectCollection cols = compData.getDynamicObjectCollection("entryentity");
			
			//拷贝单据体的每一行明细
			for(DynamicObject col : cols) {
				// In material mode a row is kept only when its purchase list id is in the group's
				// id list; rows without a purchase list object are dropped.
				if("3".equals(manageType)) {
					//按物料
					//采购清单对象
					Object purListObj = col.get("purlist");
					if(!(purListObj instanceof DynamicObject)) { continue; }
					
					String purlistId = String.valueOf(((DynamicObject)purListObj).getPkValue());
					if(! idList.contains(purlistId)) { continue; }
					
				}else
				{
					//按包
					Object packageObj = col.get("package");//采购包对象
					// A row whose package value is a string is dropped; otherwise it is kept if
					// its package id is in the id list or the package is named "ByItem".
					if(packageObj instanceof String) { continue; }
					
					DynamicObject packageDyObj = (DynamicObject)packageObj;
					if(null != packageObj) {
						String packageName = packageDyObj.getString("packagename");//采购包名称
						if(!idList.contains(packageDyObj.getPkValue().toString()) && !StringUtils.equals(packageName,"ByItem")) {
							continue;
						}
					}
					
					// The invitation set narrows rows further: when the set for this
					// supplier/package key is non-empty, only listed row ids pass, e.g. set {10,
					// 11} drops row 12; a missing or empty set keeps the row.
					String sup_Pkg_key= PdsCommonUtils.getSup_Pkg_Key(col, isByPackage, PdsCommonUtils.object2Long(supplierId), 0L);
					Set<Long> purlistIds = supplier_PurlistIdSet.get(sup_Pkg_key);
					if (null != purlistIds && (purlistIds.size() > 0) && !purlistIds.contains(col.getLong("id"))) {
						continue;
					}
				}
				
				//拷贝
				DynamicObject newCol = (DynamicObject)OrmUtils.clone(col, true, true);
				newCol.set("supplier", quoBill.get("supplier"));
				//对于清单中有供应商名称字段,询价单内同步赋值
				if (compKeys.contains(compData.getDataEntityType().getExtendName())) {
					newCol.set("suppliername", supplier.getString("name"));
				}
				
				newCol.set("supplier_id", quoBill.get("supplier"));
				newCol.set("suppliertype", quoBill.get("suppliertype"));//供应商类型
				newCol.set("billtype", "2");//单据类型
				newCol.set("compkey", compKey);//当前组件
				
				//轮次
				String turns = newCol.getString("turns");
				// A blank or missing round value defaults to the first round.
				if(null == turns || turns.trim().length() == 0) {
					newCol.set("turns", QuoteTurnsEnums.NEGOTIATE00.getValue());
				}
				
				//赋值供应商本位币默认的增值税税目及增值税税率
				if(null != supTaxItemObj && null == newCol.getDynamicObject("taxitem")) {
					newCol.set("taxitem", supTaxItemObj.getPkValue());
					newCol.set("taxitem_id", supTaxItemObj.getPkValue());
					BigDecimal taxRateVal= supTaxItemObj.getBigDecimal("taxrate");
					newCol.set("taxrate", taxRateVal);
				}
				// The cost detail link on the copied row is reset to "0".
				newCol.set("costdetail", "0");
				
				//添加到单据
				newCols.add(newCol);
			}
			//保存当前组件数据
			SaveServiceHelper.save(new DynamicObject[] {newCompData});
			
			//建立对应关系
			PdsCostDetailUtils.handleCostDetail("src_costdetail", cols, true);
		}
	}
	/**
	 * 设置扩展组件数据
	 * @param compKey
	 * @param quoteObj
	 * @param newCompData
	 */
	private static void setOtherCompEntryData(String compKey,DynamicObject quoteObj,DynamicObject newCompData) {
		// Only the src_purlist_item component is affected: every itementity row gets the quote
		// bill's project and supplier, set on both the reference and its _id field.
		if("src_purlist_item".equals(compKey)) {
			Object project = quoteObj.get("project");
			Object supplier = quoteObj.get("supplier");
			
			DynamicObjectCollection newCols = newCompData.getDynamicObjectCollection("itementity");
			for(DynamicObject col: newCols) {
				col.set("itemsupplier", supplier);
				col.set("itemsupplier_id", supplier);
				col.set("itemproject", project);
				col.set("itemproject_id", project);
			}
		}
	}
}
