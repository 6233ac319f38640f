/*
 * Decides which template components the decision form shows and routes form operations to them.
 * Operations that open bids or recalculate first run a component save, and they are cancelled if
 * that save fails. A page-cache flag set around that save makes isDoCompOperation skip the
 * supplier summary component. When attached components are saved or submitted and the template has
 * no package amount component, purchase list data is written back to the bill. Finished and
 * terminated projects reuse the component filters and registration data of the decision entity.
 */
package kd.scm.src.common.comptpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcDecisionUtil;
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcDecisionCompTplServiceImpl extends PdsCompTplServiceImpl {

	/**
	 * Page-cache key whose presence, not its value, marks a save started by a bid-opening
	 * operation; it is set and removed within one beforeDoOperation call.
	 */
	private static final String ISOTHEROPINVOKESAVE = "isOtherOpInvokeSave";

	/**
	 * Ticking isdecisionresult adds the decision result component and clearing it removes it; the
	 * base class then handles the change for every property, including this one.
	 */
	@Override
	public void propertyChanged(PdsCompTplContext context) {
		initParam(context);
		PropertyChangedArgs e = context.getPropertyChangeArgs();
		String key = e.getProperty().getName();
		Object newValue = e.getChangeSet()[0].getNewValue();
		if ("isdecisionresult".equals(key)) {
			if ((Boolean) newValue) {
				addComponent("src_decision_result");
			} else {
				removeComponent("src_decision_result");
			}
		}
		super.propertyChanged(context);
	}

	/**
	 * Returns the per-component isTemplateChanged flag cached under compKey plus
	 * "_isTemplateChanged", for example src_pkgamount_isTemplateChanged; the map value is null
	 * when nothing was cached.
	 */
	public Map<String, Object> getCompParams(String compKey) {
		Map<String, Object> refreshMap = new HashMap<String, Object>(8);
		IPageCache cache = getPageCache();
		refreshMap.put("isTemplateChanged", cache.get(compKey + "_" + "isTemplateChanged"));
		return refreshMap;
	}

	/**
	 * Save lets the base class run first and saves amounts only if it did not cancel; opening,
	 * calculation, supplier and batch decision keys force a component save; submit handles
	 * component data itself; every other key goes to the base class.
	 */
	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
		final String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		boolean isOpen = false;
		switch (opKey) {

		case "save":// 保存
			super.beforeDoOperation(context);
			if (!beforeDoOperation.isCancel()) {
				SrcDecisionUtil.saveAmount(getView(), getModel());
			}

			break;
		// The three opening keys set isOpen and then fall through, so they share the save path
		// below with the calculation keys.
		case "allopen":
		case "tecopen":
		case "bizopen":
			isOpen = true;
		case "calculate":
		case "recalculate":
		case "ratiocalculate":
		case "addsupplier":
		case "batchdecision":// 批量决策
			// 开标操作触发的保存做标记，供应商汇总组件据此跳过保存
			if (isOpen) {
				getPageCache().put(ISOTHEROPINVOKESAVE, "1");
			}
			// A failed component save cancels the original operation, and the flag is removed
			// whatever the result, so a later plain save is not skipped.
			boolean isSuccess = doOperation("save");
			if (!isSuccess) {
				beforeDoOperation.setCancel(true);
			}
			getPageCache().remove(ISOTHEROPINVOKESAVE);
			break;
		case "submit":
			// When the loaded components allow it, amounts are saved, data collected and parent
			// ids set before the components' own submit runs; success returns, and failure
			// cancels. If the check fails, nothing here runs and the submit is not cancelled.
			if (continueDoOpByLoadedComp(beforeDoOperation)) {
				SrcDecisionUtil.saveAmount(getView(), getModel());
				this.saveData();
				this.setParentId();
				if (!this.doOperation(opKey)) {
					beforeDoOperation.setCancel(true);
				} else {
					return;
				}
			}
			break;
		default:
			super.beforeDoOperation(context);
			break;
		}
	}

	/**
	 * Keeps the base decision and adds side effects: attached components may write back purchase
	 * list data, and the supplier summary component returns false while the opening flag is
	 * cached.
	 */
	@Override
	public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
		boolean isDoCompOperation = super.isDoCompOperation(operateKey, entityKey, isAttach);
		if (isAttach) {
			// The attached component's page id is cached under its entity key; if no view is
			// found, the write-back is skipped.
			String pageId = getPageCache().get(entityKey);
			IFormView compView = SessionManager.getCurrent().getView(pageId);
			// 模板中没有标包金额组件时，由这里回写采购清单数据
			if (null != compView && !hasPackageAmountComp()) {
				switch (operateKey) {

				// 保存/提交时把采购清单组件的数据回写到单据分录
				case "save":// 保存
				case "submit":// 提交
					SrcPurListUtil.writeBackSrcEntryData(compView, getView());
					break;
				default:
					break;
				}
			}
		} else {
			// 开标操作触发的保存不执行供应商汇总组件的操作
			switch (operateKey) {
			case "save":// 保存
			case "submit":// 提交
				if ("src_decisionsum_sup".equals(entityKey)) {
					String otherInvokeSave = getPageCache().get(ISOTHEROPINVOKESAVE);
					if (null != otherInvokeSave) {
						return false;
					}
				}
				break;
			default:
				break;
			}
		}
		return isDoCompOperation;
	}

	// 是否有标包金额组件，首次判断后缓存结果
	Object hasPackageAmountComp = null;

	private boolean hasPackageAmountComp() {
		if (null != hasPackageAmountComp) {
			return (Boolean) hasPackageAmountComp;
		}
		DynamicObject obj = this.getModel().getDataEntity(true);
		// Component keys come from the template entry rows of the fully loaded data entity.
		List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(obj, false);
		if (compKeyList.contains("src_pkgamount")) {
			hasPackageAmountComp = Boolean.TRUE;
		} else {
			hasPackageAmountComp = Boolean.FALSE;
		}

		return (Boolean) hasPackageAmountComp;
	}

	// 模板勾选了添加采购清单时不附加组件
	@Override
	public List<String> getAttachCompKeyList() {
		// A bill with no template falls through to the base list.
		DynamicObject template = this.getModel().getDataEntity().getDynamicObject("template");
		if (null != template) {
			boolean isAddPurList = template.getBoolean("isaddpurlist");
			if (isAddPurList) {
				return new ArrayList<>();
			}
		}
		return super.getAttachCompKeyList();
	}

	@Override
	public QFilter getCompQfilter(Object pkValue, String entityKey, String compKey) {
		// Example: entityKey src_finished queries components as src_decision, so data bound while
		// deciding stays visible.
		if(entityKey.equals("src_finished")||entityKey.equals("src_terminated")) {
			return super.getCompQfilter(pkValue, "src_decision", compKey);
		}else {
			QFilter filter = null;
			// The filter spanning both entities is used only when isNeedFilterEntityKey returns
			// true; otherwise it depends on the primary key and component key alone.
			boolean isNeddFilterEntityKey = isNeedFilterEntityKey(entityKey,compKey);
			if (isNeddFilterEntityKey) {
				// 用采购清单做方案的项目，采购清单组件需要查出预决策和决策页面的组件数据
				Set<String> entityKeys = PdsCommonUtils.buildSet(new String[]{"src_predecision", "src_decision"});
				filter = TemplateUtil.getComponentQfilter(String.valueOf(pkValue), entityKeys, compKey);
			} else {
				filter = TemplateUtil.getComponentQfilter(String.valueOf(pkValue), compKey);
			}
			return filter;
		}
		
	}

	/**
	 * True only when the bill's source class has number C011402 and the component is a purchase
	 * list component; a missing source class, any other number, or an exception (logged, then
	 * dropped) gives false.
	 */
	public boolean isNeedFilterEntityKey(String entityKey, String compKey) {
		boolean isNeddFilterEntityKey = false;
		try {
			DynamicObject data = this.getModel().getDataEntity();
			DynamicObject sourceObj = data.getDynamicObject("sourceclass");
			if (null == sourceObj
					|| !Objects.equals("C011402", sourceObj.getString("number"))) {
				return false;
			}

			boolean isPurListComp = SrcPurListUtil.isPurlistComp(this.getView(), this.getModel(), compKey);

			if (isPurListComp) {
				isNeddFilterEntityKey = true;
			}
		} catch (Exception e) {
			BizLog.log(e.getMessage());
		}

		return isNeddFilterEntityKey;
	}
	
	//适用于项目结束/终止，提取之前的绑定组件数据
	@Override
	public DynamicObject getCompRegData(String entityKey, String compKey) {
		if(entityKey.equals("src_finished")||entityKey.equals("src_terminated")) {
			return super.getCompRegData("src_decision", compKey);
		}else {
			return super.getCompRegData(entityKey, compKey);
		}
		
	}

	/**
	 * Decides visibility by component key from fields of the current bill; unlisted keys use the
	 * base rule.
	 */
	@Override
	public boolean isShowComponent(String compKey) {
		String openStatus = this.getModel().getDataEntity().getString("openstatus");
		switch (compKey) {
		// 未开标的时候隐藏 供应商投标文件组件
		case  "src_bidopen_tender":
		case  "src_tenderinfo_summary":
		case  "src_tender_quick":
		case  "src_tenderinfo":
		case  "src_biddiscard":
			return PdsCommonUtils.isShowTenderBeforeBidOpen(getModel().getDataEntity());
		case "src_decision_result":
			boolean isdecisionresult = this.getModel().getDataEntity().getBoolean("isdecisionresult");
			if (isdecisionresult) {
				return true;
			}
			return false;
		case "src_purlist_tieredprice":
			String tieredType = this.getModel().getDataEntity().getString("tieredtype");
			// Example: tieredtype 3 with openstatus equal to the not-open or technical-open value
			// hides the tiered price component, any other open status shows it, and other tiered
			// types always hide it.
			if ("3".equals(tieredType)) {
				if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)
						&& !BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus)) {
					return true;
				}
				return false;
			}
			return false;
		// 非供应商投递,展示开标后开标
		case  "src_bidopen_open":
			return !PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
		// 供应商投递,展示开标前开标
		case  "src_supplier_open":
			return PdsCommonUtils.isOpenBySupplier(getModel().getDataEntity());
		// 报价单查询清单/采购清单附件组件
		case  "src_quotebillquery":
		case  "src_quotebill_attach":
			// Shown only once the open status is none of the not-open, technical-open or negotiate
			// values.
			if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)
					&& !BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus) 
					&& !BidOpenStatusEnums.NEGOTIATE.getValue().equals(openStatus)) {
				return true;
			}
			return false;
		case  "src_purlist_item":
			return PdsCommonUtils.isShowPurlistItemBeforeOpen(getModel().getDataEntity());
		case "src_manualscore":
			// The manual score component follows the ismanualscore flag.
			if(this.getModel().getDataEntity().getBoolean("ismanualscore")) {
				return true;
			}
			return false;
		default:
			return super.isShowComponent(compKey);
		}
	}

}
