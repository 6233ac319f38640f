/*
 * Handles component routing for the pre-decision form much as the decision form does. Bid opening,
 * calculation, supplier and batch decision operations first save the components and are cancelled
 * if that save fails. For attached components, bills whose source class number is C011402 always
 * run the component operation; other bills write purchase list data back on save or submit.
 * Component visibility follows open status, tiered type and bidding mode. For purchase list
 * components, component data filters span both the pre-decision and decision entities.
 */
package kd.scm.src.common.comptpl;

import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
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
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcPreDecisionCompTplServiceImpl extends PdsCompTplServiceImpl{
	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
		final String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		switch (opKey) {
		case "allopen":
		case "tecopen":
		case "bizopen":
		case "calculate":
		case "recalculate":
		case "ratiocalculate":
		case "addsupplier":
		case "batchdecision":
			// No page-cache flag is set around this save, so no component is skipped during it.
			boolean isSuccess = doOperation("save");
			if(!isSuccess) {
				beforeDoOperation.setCancel(true);
			}
			break;
		default:
			super.beforeDoOperation(context);
			break;
		}
	}

	@Override
	public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
		// The base result is kept unless the attached view exists and the source class number is
		// C011402, which forces true.
		boolean isDoCompOperation = super.isDoCompOperation(operateKey,entityKey,isAttach);
		if(isAttach) {
			// The attached view is found through the page id cached under the entity key; with no
			// view the base result is returned unchanged.
			String pageId = this.getPageCache().get(entityKey);
			IFormView compView = SessionManager.getCurrent().getView(pageId);
			if (null != compView) {
				DynamicObject data = this.getModel().getDataEntity();
				DynamicObject sourceObj = data.getDynamicObject("sourceclass");
				if (null != sourceObj
						&& Objects.equals("C011402", sourceObj.getString("number"))) {
					isDoCompOperation=true;
				}else {
					switch (operateKey) {
					// 保存/提交时把采购清单组件的数据回写到单据分录
					case "save":// 保存
					case "submit":// 提交
						SrcPurListUtil.writeBackSrcEntryData(compView, this.getView());
						break;
					default:
						break;
					}
				}
			}
		}
		return isDoCompOperation;
	}

	@Override
	public boolean isShowComponent(String compKey) {
		// Same rules as the decision form, except that there is no manual score case.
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
			if(isdecisionresult) {
				return true;
			}
			return false;
		case  "src_purlist_tieredprice":
			String tieredType = this.getModel().getDataEntity().getString("tieredtype");
			// Example: tieredtype 3 with openstatus equal to the technical-open value hides the
			// tiered price component.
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
			// Shown only once the open status is none of the not-open, technical-open and
			// negotiate values.
			if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)
					&& !BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus) 
					&& !BidOpenStatusEnums.NEGOTIATE.getValue().equals(openStatus)) {
				return true;
			}
			return false;
		case  "src_purlist_item":
			return PdsCommonUtils.isShowPurlistItemBeforeOpen(getModel().getDataEntity());
		default:
			return super.isShowComponent(compKey);
		}
	}

	@Override
	public QFilter getCompQfilter(Object pkValue, String entityKey, String compKey) {
		// Finished or terminated entity keys are not redirected here; every key builds its filter
		// directly.
		QFilter filter = null ;
		boolean isNeddFilterEntityKey = isNeedFilterEntityKey(entityKey,compKey);
		if (isNeddFilterEntityKey) {
			//用采购清单做方案的项目，采购清单组件需要查出预决策和决策页面的组件数据
			Set<String> entityKeys = PdsCommonUtils.buildSet(new String[]{"src_predecision", "src_decision"});
			filter = TemplateUtil.getComponentQfilter(String.valueOf(pkValue), entityKeys, compKey);
		} else {
			filter = TemplateUtil.getComponentQfilter(String.valueOf(pkValue), compKey);
		}
		return filter;
	}

	/**
	 * Returns true only for purchase list components on bills whose source class number is
	 * C011402; a missing source class gives false, and an exception is logged and also gives
	 * false.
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
	
}
