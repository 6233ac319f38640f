/*
 * Customizes the shared component-template service for the sourcing project form. It decides which
 * embedded components are shown, when they open in submit status, and which template entry rows
 * are added before saving. A change to the split-document flag adds or removes the bid-document
 * component. A template change marks every component key in the page cache so getCompParams can
 * report it, and reloadComponent and refreshComponetByDoOp later clear those marks. On save or
 * submit, beforeDoOperation first copies missing purchase-list component rows, then fills the
 * current node and assigns a bill number, and only then runs the base handling.
 */
package kd.scm.src.common.comptpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcProjectCompTplServiceImpl extends PdsCompTplServiceImpl {

	@Override
	public void propertyChanged(PdsCompTplContext context) {
		initParam(context);
		PropertyChangedArgs e = context.getPropertyChangeArgs();
		String key = e.getProperty().getName();
		// Only the first entry of the change set is read.
		Object newValue = e.getChangeSet()[0].getNewValue();
		switch (key) {
		case "issplitdoc": {
			// The bid-document component is added only when splitting is turned on and the
			// purchase list is audited; turning it off, or an unaudited list, removes it.
			if ((boolean) newValue
					&& SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.AUDIT.getVal())) {// 调用显示招标文件组件
				addComponent("src_biddoc_tnd");
			} else {
				removeComponent("src_biddoc_tnd");
			}
			break;
		}
		case "template": {
			IPageCache cache = getPageCache();
			// 标记当前组件的模板已改变
			List<String> compKeyList = TemplateUtil.getCompKeyList(getModel().getDataEntity(true));
			for (String compKey : compKeyList) {
				// Each key is the component key plus "_isTemplateChanged", for example
				// src_biddoc_src_isTemplateChanged, with value "1". The mark stays until that
				// component is reloaded, or refreshed after an operation that did not fail.
				cache.put(compKey + "_" + "isTemplateChanged", "1");
			}
			break;
		}
		default:
			break;
		}
		// The base handling runs after the local cases, so it already sees the component added or
		// removed above.
		super.propertyChanged(context);
	}

	/**
	 * Returns a single isTemplateChanged entry, which is "1" while the mark set by a template
	 * change is still in the page cache.
	 */
	public Map<String, Object> getCompParams(String compKey) {
		Map<String, Object> refreshMap = new HashMap<>(8);
		IPageCache cache = getPageCache();
		refreshMap.put("isTemplateChanged", cache.get(compKey + "_" + "isTemplateChanged"));
		return refreshMap;
	}

	@Override
	public boolean isShowComponent(String compKey) {
		String managetype = getModel().getDataEntity().getString("managetype");
		boolean isSplitDoc = getModel().getDataEntity(true).getBoolean("issplitdoc");
		boolean isPurlistAudit = SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.AUDIT.getVal());
		boolean isContainPurlist = SrcPurListUtil.isContainPurlistComp(getView(), getModel());
		// When the purchase list is neither audited nor contained in the page, every purchase-list
		// component is hidden before the per-key rules below are applied.
		if (!isPurlistAudit && !isContainPurlist) {
			// 采购清单未启动时，寻源组件特殊处理
			if (SrcPurListUtil.isPurlistComp(getView(), getModel(), compKey)) {
				return false;
			}
		}
		// Tender keys follow the before-bid-open rule. The document, invite, item-supplier and
		// payment keys all need an audited or contained purchase list, and managetype "3" shows
		// item suppliers instead of supplier invites.
		switch (compKey) {
		case "src_bidopen_tender":
		case "src_tenderinfo_summary":
		case "src_tender_quick":
		case "src_tenderinfo":
		case "src_biddiscard":
			return PdsCommonUtils.isShowTenderBeforeBidOpen(getModel().getDataEntity());
		case "src_biddoc_tnd":
			// For example, with splitting on and the list audited the component is shown; with
			// splitting off it is hidden whatever the list status.
			if (!isSplitDoc || (!isPurlistAudit && !isContainPurlist)) {
				return false;
			}
			return true;
		case "src_biddoc_src":
			if (!isPurlistAudit && !isContainPurlist) {
				return false;
			} else {
				return true;
			}
		case "src_supplier_invite":
			if ((!isPurlistAudit && !isContainPurlist) || "3".equals(managetype)) {
				return false;
			} else {
				return true;
			}
		case "src_itemsupplier":
			if ((!isPurlistAudit && !isContainPurlist) || !"3".equals(managetype)) {
				return false;
			} else {
				return true;
			}
		case "src_paymanage_cfg":
			if (!isPurlistAudit && !isContainPurlist) {
				return false;
			} else {
				return true;
			}
		default:
			return super.isShowComponent(compKey);
		}
	}

	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
		String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		switch (opKey) {
		case "save":
		case "submit":
			// The order is needed: template rows are fixed first, then the current node, then the
			// bill number, and the base save or submit handling comes last.
			updateTplEntryData();
			initCurrNode();
			// 寻源项目生成单号
			validateOrCreateBillNo();
			super.beforeDoOperation(context);
			break;
		default:
			super.beforeDoOperation(context);
			break;
		}
	}

	/**
	 * 初始化当前节点数据值
	 */
	private void initCurrNode() {
		// An existing current node is kept. Otherwise the processing node is used, taking
		// subbiznode for a sub-entry row and biznode for a main row. Without one it falls back to
		// the biznode of the first main-flow row, and stays null if the flow is empty.
		DynamicObject obj = getModel().getDataEntity(true);
		DynamicObject currNode = obj.getDynamicObject("currentnode");
		if (null != currNode) {
			return;
		}
		DynamicObject processingNode = SrcBidCompTplUtil.getProcessingNode(obj);
		if (null == processingNode) {
			DynamicObjectCollection entryNodeCols = obj.getDynamicObjectCollection("entrymainflow");
			if (entryNodeCols.size() > 0) {
				currNode = entryNodeCols.get(0).getDynamicObject("biznode");
			}
		} else {
			if (processingNode.getDynamicObjectType() instanceof SubEntryType) {
				currNode = processingNode.getDynamicObject("subbiznode");
			} else {
				currNode = processingNode.getDynamicObject("biznode");
			}
		}
		getModel().setValue("currentnode", currNode);
	}

	private void validateOrCreateBillNo() {
		DynamicObject obj = getModel().getDataEntity();
		// Only a version of 1 or less gets a bill number from setBillNo; later versions keep their
		// number.
		if (obj.getInt("version") > 1) {
			return;
		}
		PdsCommonUtils.setBillNo(getView().getEntityId(), obj);
	}

	/**
	 * Finds purchase-list component keys in the project template rows that the purchase-list
	 * node's template lacks, and copies the matching project rows under that template.
	 */
	private void updateTplEntryData() {
		DynamicObject obj = getModel().getDataEntity(true);
		DynamicObject template = obj.getDynamicObject("template");
		if (null == template) {
			return;
		}
		Set<String> purlistCompSet = TemplateUtil.getPurListCompKeySet();
		Set<String> projectPurlistCompKeySet = new HashSet<>(2);
		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj, false);
		for (String compKey : compKeyList) {
			if (purlistCompSet.contains(compKey)) {
				projectPurlistCompKeySet.add(compKey);
			}
		}
		if (projectPurlistCompKeySet.size() > 0) {
			DynamicObject nodeRow = SrcBidCompTplUtil.getCurrNode(obj, "src_purlist", false);
			if (null != nodeRow) {
				DynamicObject purlistTemplate = null;
				// Only a sub-entry node row carries subcomptemplate; a main-row node, or a missing
				// template, ends the update with nothing added.
				if (nodeRow.getDynamicObjectType() instanceof SubEntryType) {
					purlistTemplate = nodeRow.getDynamicObject("subcomptemplate");
					if (null == purlistTemplate) {
						return;
					}
				} else {
					return;
				}
				List<String> purlistCompList = TemplateUtil.getCompKeyListByTemplate(purlistTemplate);
				// For example, if the project rows hold keys A and B and the purchase-list
				// template holds A, only B is left to copy.
				projectPurlistCompKeySet.removeAll(purlistCompList);
				if (projectPurlistCompKeySet.size() == 0) {
					return;
				}
				Map<String, DynamicObject> compEntryObjMap = new HashMap<>(projectPurlistCompKeySet.size());
				DynamicObjectCollection compEntryCols = obj.getDynamicObjectCollection("tplentry");
				for (DynamicObject compEntryCol : compEntryCols) {
					Object component = compEntryCol.get("tmp_bizobject");
					if (null == component || component.toString().trim().length() == 0) {
						continue;
					}
					String compKey = String.valueOf(component);
					if (!projectPurlistCompKeySet.contains(compKey)) {
						continue;
					}
					DynamicObject currTemplate = compEntryCol.getDynamicObject("tmp_template");
					if (null == currTemplate) {
						continue;
					}
					// One row may pass both checks: its key is recorded for copying, and it is
					// then dropped from the set if a row already exists under the purchase-list
					// template.
					if (template.getPkValue().toString().equals(currTemplate.getPkValue().toString())) {// 找到对应的项目模板分录
						compEntryObjMap.put(compKey, compEntryCol);
					}
					if (purlistTemplate.getPkValue().toString().equals(currTemplate.getPkValue().toString())) {
						// 采购清单实体的模板里已经包含了组件
						projectPurlistCompKeySet.remove(compKey);
					}
					// Once every key is already covered by the purchase-list template, nothing is
					// added.
					if (projectPurlistCompKeySet.size() == 0) {
						return;
					}
				}
				addPurlistTplEntry(projectPurlistCompKeySet, purlistTemplate, compEntryObjMap);
			}
		}
	}

	/**
	 * Appends one tplentry row under the purchase-list template for each key that has a project
	 * row in compEntryObjMap, copying its component and business object; keys without a project
	 * row are skipped.
	 */
	public void addPurlistTplEntry(Set<String> addCompKeySet, DynamicObject purlistTemplate,
			Map<String, DynamicObject> compEntryObjMap) {
		DynamicObject obj = getModel().getDataEntity(true);
		DynamicObjectCollection compEntryCols = obj.getDynamicObjectCollection("tplentry");
		boolean isNew = false;
		for (String compKey : addCompKeySet) {
			DynamicObject compEntry = compEntryObjMap.get(compKey);
			if (null == compEntry) {
				continue;
			}
			isNew = true;
			DynamicObject newEntry = compEntryCols.addNew();
			newEntry.set("tmp_template", purlistTemplate);
			newEntry.set("tmp_component", compEntry.get("tmp_component"));
			newEntry.set("tmp_bizobject", compEntry.get("tmp_bizobject"));
		}
		if (isNew) {
			// Row sequence numbers are reset only when at least one row was added.
			DynamicObjectUtil.setBillEntrySeq(obj, "tplentry");
		}
	}

	/**
	 * 暂存状态下，项目模板未包含的采购清单组件以提交状态打开
	 */
	@Override
	public void setComponentStatus(BillShowParameter bs) {

		String formId = bs.getFormId();
		Object billStatus = getModel().getValue("billstatus");
		// Only in saved status does a purchase-list component that is missing from the project
		// template open in submit status; every other case uses the base status.
		if (null != billStatus && BillStatusEnum.SAVE.getVal().equals(billStatus.toString())) {
			List<String> compKeyList = TemplateUtil.getCompKeyList(getModel().getDataEntity(true));
			if (!compKeyList.contains(formId)) {
				Set<String> compKeySet = TemplateUtil.getPurListCompKeySet();
				if (compKeySet.contains(formId)) {
					bs.setBillStatus(BillOperationStatus.SUBMIT);
					return;
				}
			}
		}
		super.setComponentStatus(bs);
	}

	@Override
	public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
		// An attached operation always runs for components listed in the project's own template,
		// whatever the base decides.
		if (isAttach) {
			DynamicObject template = getModel().getDataEntity().getDynamicObject("template");
			List<String> compKeyList = TemplateUtil.getCompKeyListByTemplate(template);
			// 寻源项目启动采购组件
			if (compKeyList.contains(entityKey)) {
				return true;
			}
		}
		return super.isDoCompOperation(operateKey, entityKey, isAttach);
	}

	public boolean isNeedFilterEntityKey(String entityKey, String compKey) {
		// Always false, so no entity key is filtered on this form.
		return false;
	}

	@Override
	public void reloadComponent(String targetPage, String compKey, boolean isPlain) {
		super.reloadComponent(targetPage, compKey, isPlain);
		// 重新设置缓存，压缩缓存大小
		IPageCache cache = getPageCache();
		// The mark is removed after the base reload, so each template change is reported once per
		// reload.
		cache.remove(compKey + "_" + "isTemplateChanged");
	}

	@Override
	public void refreshComponetByDoOp(Map<String, String> reloadCompMap, String opKey, boolean existsFailOperation,boolean isPlain) {
		// Marks are cleared only when no operation failed, so after a failed operation they remain
		// for the next refresh.
		if (!existsFailOperation) {
			List<String> removeKeyList = new ArrayList<>(4);
			for (Map.Entry<String, String> reloadCompEntry : reloadCompMap.entrySet()) {
				removeKeyList.add(reloadCompEntry.getKey() + "_" + "isTemplateChanged");
			}
			IPageCache cache = getPageCache();
			cache.batchRemove(removeKeyList);
		}
		super.refreshComponetByDoOp(reloadCompMap, opKey, existsFailOperation,isPlain);
	}
}
