/*
 * Shared helpers used when contracts are produced from award decision bills. createContractEntry
 * and deleteContractEntry run extension handlers in turn against one shared context, and
 * contractHasPush runs validators over a context that starts out successful and returns a message
 * only when one of them fails it. The purchase-info checks look up one record per material and
 * organization, collect the rows that have none, and either return their numbers or, through
 * showMessage, show one tip and cancel the current operation. The other helpers toggle the
 * xh_generate control, copy flow-node status returned by a business service, build the selected
 * rows and call the conversion service to push, and list the seq values of rows that fail a
 * material or supplier check.
 */
package kd.scm.src.common.contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * @Description 合同管理公共方法
 */
public class SrcContractUtils {

	/**
	 * 中标结果生成合同明细
	 * 
	 * @param extContext
	 */
	public static void createContractEntry(ExtPluginContext extContext) {
		// Each handler receives the same context object in the order the factory returns them, so
		// a later handler sees anything an earlier one set on it.
		List<ISrcDecisonToContractHandler> handlers = getAuditHandlerInstances();
		for (ISrcDecisonToContractHandler handler : handlers) {
			handler.process(extContext);
		}
	}

	/**
	 * 获取审核扩展类插件
	 * 
	 * @return
	 */
	public static List<ISrcDecisonToContractHandler> getAuditHandlerInstances() {
		// The lookup arguments are the simple and full names of SrcDecisionContractHandlerAudit;
		// the unaudit variant below differs only in the class it uses.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcDecisionContractHandlerAudit.class.getSimpleName(),
				SrcDecisionContractHandlerAudit.class.getName());
	}

	/**
	 * 反审核删除合同明细
	 * 
	 * @param extContext
	 */
	public static void deleteContractEntry(ExtPluginContext extContext) {
		// Mirrors createContractEntry, but the handlers come from the unaudit lookup.
		List<ISrcDecisonToContractHandler> handlers = getUnAuditHandlerInstances();
		for (ISrcDecisonToContractHandler handler : handlers) {
			handler.process(extContext);
		}
	}

	/**
	 * 获取反审核扩展类插件
	 * 
	 * @return
	 */
	public static List<ISrcDecisonToContractHandler> getUnAuditHandlerInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcDecisionContractHandlerUnAudit.class.getSimpleName(),
				SrcDecisionContractHandlerUnAudit.class.getName());
	}

	/**
	 * 判断中标结果是否已下推合同
	 * 
	 * @param billObj 中标结果
	 * @return
	 */
	public static String contractHasPush(DynamicObject billObj) {
		List<ISrcValidator> validators = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(SrcContractHasPushValidator.class.getSimpleName(),
				SrcContractHasPushValidator.class.getName());
		// When no validators are registered, the bill counts as not yet pushed and null is
		// returned.
		if (null == validators || validators.size() == 0) {
			return null;
		}
		SrcValidatorData context = new SrcValidatorData();
		context.setBillObj(billObj);
		// The context starts as a success, and any validator can mark it failed. All validators
		// run even after one has failed.
		context.setSucced(true);
		for (ISrcValidator validator : validators) {
			validator.validate(context);
		}
		if (context.isSucced()) {
			return null;
		}
		// A non-null return means the bill is treated as already pushed, and the text is whatever
		// message the validators left on the context.
		return context.getMessage();
	}

	/**
	 * 判断物料采购信息是否存在
	 * 
	 * @param materialId 物料
	 * @param orgId      组织
	 * @return
	 */
	private static boolean isExistsMaterialPurchaseInfo(long materialId, long orgId) {
		QFilter materialFilter = new QFilter("masterid", "=", materialId);
		// The base-data filter is built for the entity type of bd_materialpurchaseinfo and the
		// given organization, and is then narrowed to the material's masterid.
		QFilter qFilters = BaseDataServiceHelper
				.getBaseDataFilter(FormMetadataCache.getFormConfig("bd_materialpurchaseinfo").getEntityTypeId(), orgId);
		BizLog.log("SrcContractUtils query materialpurchaseinfo filter:" + qFilters.and(materialFilter).toString());
		// Returns true as soon as at least one purchase-info record matches both filters. Each
		// call is a separate query.
		return QueryServiceHelper.exists("bd_materialpurchaseinfo", new QFilter[] { qFilters.and(materialFilter) });
	}

	/**
	 * 编辑界面判断物料采购信息是否存在
	 * 
	 * @param iDataModel
	 * @param iFormView
	 * @param args
	 */
	public static void isExistsMaterialPurchaseInfoByEdit(IDataModel iDataModel, IFormView iFormView,
			BeforeDoOperationEventArgs args) {
		// Every entry row is checked against the header organization.
		long orgId = iDataModel.getDataEntity().getLong("org.id");
		DynamicObjectCollection rows = iDataModel.getEntryEntity("entryentity");
		// Row numbers are stored as index plus one, so index 0 is reported as row 1. A HashSet
		// gives no ordering guarantee for the joined list.
		Set<Integer> indexSet = new HashSet<>(16);
		for (int i = 0; i < rows.size(); i++) {
			boolean exists = isExistsMaterialPurchaseInfo(rows.get(i).getLong("material.id"), orgId);
			if (!exists) {
				indexSet.add(i + 1);
			}
		}
		showMessage(indexSet, iFormView, args);
	}

	/**
	 * 合同列表界面判断物料采购信息是否存在
	 * 
	 * @param args
	 */
	public static void isExistsMaterialPurchaseInfoByList(IFormView iFormView,
			BeforeDoOperationEventArgs args) {
		// Each selected list row identifies one contract entry, which is loaded separately by its
		// entry primary key.
		ListSelectedRowCollection rows = args.getListSelectedData();
		Set<Integer> indexSet = new HashSet<>(16);
		// This counter is the row's position in the selection, starting at 1. It is not the
		// entry's seq, so the message numbers rows in selection order.
		int i = 1;
		for (ListSelectedRow selectedRow : rows) {
			DynamicObject contractEntry = BusinessDataServiceHelper.loadSingle(selectedRow.getEntryPrimaryKeyValue(),
					"src_contractentry");
			// The organization comes from each entry's entry_org rather than from a header.
			boolean exists = isExistsMaterialPurchaseInfo(contractEntry.getLong("material.id"),
					contractEntry.getLong("entry_org.id"));
			if (!exists) {
				indexSet.add(i);
			}
			i++;
		}
		showMessage(indexSet, iFormView, args);
	}

	/**
	 * 通过多选行判断物料采购信息是否存在
	 * 
	 * @param iDataModel
	 * @param iFormView
	 * @param args
	 */
	public static void isExistsMaterialPurchaseInfoByEntryIds(IDataModel iDataModel, IFormView iFormView,
			BeforeDoOperationEventArgs args) {
		EntryGrid grid = iFormView.getControl("entryentity");
		// 获取选中列表的行索引
		int[] selectRows = grid.getSelectRows();
		// When nothing is ticked, every row is checked through the edit variant, so the same
		// message and cancellation apply.
		if (selectRows.length == 0) {
			isExistsMaterialPurchaseInfoByEdit(iDataModel, iFormView, args);
			return;
		}
		long orgId = iDataModel.getDataEntity().getLong("org.id");
		DynamicObjectCollection entries = iDataModel.getEntryEntity("entryentity");
		Set<Integer> indexSet = new HashSet<>(16);
		for (int selectRow : selectRows) {
			boolean exists = isExistsMaterialPurchaseInfo(entries.get(selectRow).getLong("material.id"), orgId);
			if (!exists) {
				// Grid indexes start at 0, so a ticked index 2 is reported as row 3.
				indexSet.add(selectRow + 1);
			}
		}
		showMessage(indexSet, iFormView, args);
	}

	/**
	 * 下推判断物料采购信息是否存在
	 * 
	 * @param rows
	 * @param orgId
	 * @return
	 */
	public static String isExistsMaterialPurchaseInfoByEdit(DynamicObjectCollection rows, long orgId) {
		Set<Integer> indexSet = new HashSet<>(16);
		for (DynamicObject row : rows) {
			// Unlike the form variants, this one reports each row's seq field and returns the
			// joined text instead of showing it. For seq 1, 2 and 3 with only row 2 missing, the
			// result is "2"; it is an empty string when every material has purchase info.
			int seq = row.getInt("seq");
			boolean exists = isExistsMaterialPurchaseInfo(row.getLong("material.id"), orgId);
			if (!exists) {
				indexSet.add(seq);
			}
		}
		return indexSet.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	/**
	 * 弹窗提示
	 * 
	 * @param indexSet
	 * @param iFormView
	 * @param args
	 */
	private static void showMessage(Set<Integer> indexSet, IFormView iFormView, BeforeDoOperationEventArgs args) {
		// When the set is empty nothing is shown and the operation goes ahead.
		if (!CollectionUtils.isEmpty(indexSet)) {
			String indexStr = indexSet.stream().map(String::valueOf).collect(Collectors.joining(","));
			// The localized message says that the materials on the listed rows have no purchase
			// info and must be maintained before pushing downstream bills; %1$s receives text such
			// as "1,3".
			iFormView.showTipNotification(
					String.format(
							ResManager.loadKDString(
									"第%1$s行分录物料在物料采购信息中不存在，请先维护物料采购信息再下推下游单据。",
									"SrcContractUtils_0", "scm-src-common", new Object[0]),
							indexStr));
			// Cancelling the event stops the operation that triggered this check.
			args.setCancel(true);
		}
	}

	/**
	 * 根据对接ERP设置xh_generate是否显示
	 * 
	 * @param iFormView
	 */
	public static void setGenerateVisible(IFormView iFormView) {
		// The control is hidden first and shown again only when the connected-ERP setting is "0";
		// any other value leaves it hidden.
		iFormView.setVisible(false, new String[] { "xh_generate" });
		String connectErp = PdsCommonUtils.getConnectErp();
		switch (connectErp) {
		case "0":
			iFormView.setVisible(true, new String[] { "xh_generate" });
			break;
		default:
			return;
		}
	}
	
	/**
	 * 修改合同节点状态
	 * @param billObj
	 * @param operationKey
	 */
	public static void setCurrentNodeStatus(DynamicObject billObj,String operationKey) {
		// The remote service receives the bill and the operation key. The returned map is read for
		// currNodeId and currNode.
		Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "src",
				"SrcContractBillService", "executeOperate", new Object[] { billObj, operationKey });
		// An empty result leaves the bill untouched.
		if(CollectionUtils.isEmpty(result)) {
			return; 
		}
		// currentnode is updated even when the map has no currNode.
		billObj.set("currentnode", result.get("currNodeId"));
		DynamicObject currNode = (DynamicObject) result.get("currNode");
		if (null == currNode) {
			return;
		}
		DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entrymainflow");
		// Only the entrymainflow row whose primary key equals currNode's gets the two status
		// fields. The loop stops at the first match, and no row changes if none matches. Changes
		// stay in memory; nothing is saved here.
		for (DynamicObject row : rows) {
			if (Objects.equals(row.getPkValue(), currNode.getPkValue())) {
				row.set("flowbizstatus", currNode.get("flowbizstatus"));
				row.set("flowbillstatus", currNode.get("flowbillstatus"));
				break;
			}
		}
	}
	
	/**
	 * 获取复选框数据
	 * @param view
	 * @param model
	 * @param entryentity
	 * @param selectedRowList
	 * @return
	 */
	public static DynamicObjectCollection getSelectRows(IFormView view,IDataModel model,DynamicObjectCollection entryentity,List<ListSelectedRow> selectedRowList){
		DynamicObjectCollection rows = new DynamicObjectCollection();
		Map<Integer, DynamicObject> selectMap = null;
		EntryGrid grid = view.getControl("entryentity");
		// The indexes of the ticked grid rows are mapped to their entry objects, so the loop below
		// can read each entry's primary key.
		int[] selectRows = grid.getSelectRows();
		selectMap = new HashMap<>(selectRows.length);
		for (int value : selectRows) {
			selectMap.put(value, model.getEntryRowEntity("entryentity", value));
		}
		boolean isSelect = false;
		if (selectRows.length > 0) {
			isSelect = true;
		}
		// With no ticked rows, one selected row is added for the whole bill with no entry key
		// value, and the full entryentity collection is returned, so a push covers every entry.
		if (!isSelect) {
			ListSelectedRow row = new ListSelectedRow();
			row.setPrimaryKeyValue(view.getModel().getDataEntity().getPkValue());
			row.setEntryEntityKey("entryentity");
			selectedRowList.add(row);
			rows = entryentity;
		}
		// Otherwise one selected row per ticked index is appended to the caller's list, carrying
		// the bill and entry keys. The returned collection holds only those entries, in selection
		// order.
		if (isSelect) {
			for (int selectRow : selectRows) {
				DynamicObject obj = selectMap.get(selectRow);
				ListSelectedRow row = new ListSelectedRow();
				row.setPrimaryKeyValue(view.getModel().getDataEntity().getPkValue());
				row.setEntryEntityKey("entryentity");
				row.setEntryPrimaryKeyValue(obj.getPkValue());
				selectedRowList.add(row);
				rows.add(obj);
			}
		}
		return rows;
	}
	
	/**
	 * 物料为空校验
	 * @param rows
	 * @return
	 */
	public static String getEmptyMaterialIndex(DynamicObjectCollection rows) {
		// A material id of 0 marks a row whose material is not set.
		List<DynamicObject> materialIdList = rows.stream()
                .filter(e -> e.getLong("material.id") == 0l)
                .collect(Collectors.toList());
		
		// Returns an empty string when every row has a material.
		if(materialIdList.size() == 0) {
			return "";
		}
		
		// Collecting into a set means a seq that appears more than once is listed once.
		Set<Integer> materialIdSet = materialIdList.stream()
				.map(e -> {return e.getInt("seq");})
                .collect(Collectors.toSet());
		return materialIdSet.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
	
	/**
	 * 潜在供应商校验
	 * @param rows
	 * @return
	 */
	public static String getPotentialSupplierIndex(DynamicObjectCollection rows,StringBuilder sb) {
		// Rows are grouped by supplier id so that the suppliers matched by the query can be mapped
		// back to their rows.
		Map<Long, List<DynamicObject>> supplierIdMap = rows.stream()
                .collect(Collectors.groupingBy(e ->{return e.getLong("supplier.id");} ));
		QFilter qfilter = new QFilter("id", "in", supplierIdMap.keySet());
		// Only suppliers whose supplier_status_id equals this fixed value are matched.
		qfilter.and("supplier_status_id", "=", 880835238786237440L);
		DynamicObjectCollection supRows = QueryServiceHelper.query("bd_supplier", "id", qfilter.toArray());
		// Returns an empty string when no supplier on the rows matches.
		if(supRows.size() == 0) {
			return "";
		}
		List<DynamicObject> supList = new ArrayList<DynamicObject>(rows.size());
		for(DynamicObject row : supRows) {
			// Every returned id is one of the map's keys, because the query filtered on that key
			// set.
			supList.addAll(supplierIdMap.get(row.getLong("id")));
		}
		
		// The result is the seq values of all rows that belong to matched suppliers, without
		// duplicates and joined with commas.
		Set<Integer> supSet = supList.stream()
				.map(e -> {return e.getInt("seq");})
                .collect(Collectors.toSet());
		return supSet.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
	
	/**
	 * 下推单据
	 * @param selectedRowList
	 * @param srcBill
	 * @param tarBill
	 * @return
	 */
	public static ConvertOperationResult pushBill(List<ListSelectedRow> selectedRowList,String srcBill,String tarBill) {
		PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcBill);
        pushArgs.setTargetEntityNumber(tarBill);
        pushArgs.setBuildConvReport(false);
        pushArgs.setSelectedRows(selectedRowList);
        pushArgs.setAutoSave(true);
        pushArgs.setShowReport(true);
        // The later setBuildConvReport call decides the value, so a conversion report is built,
        // shown, and the generated target bills are saved automatically.
        pushArgs.setBuildConvReport(true);
        // 下推生成目标单据
        return ConvertServiceHelper.push(pushArgs);
	}
	
}
