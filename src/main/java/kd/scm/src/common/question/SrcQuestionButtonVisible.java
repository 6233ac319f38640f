/*
 * Hides or shows toolbar buttons and panels on the question form. The choice depends on audit
 * mode, whether the current user created the bill or is its responder, the publish type, and the
 * context origin with the bill status. process only delegates to setButtonVisible, which is
 * protected so a subclass can override it. The order of steps matters. The general hiding rules
 * run first, and the origin-specific blocks at the end can then show buttons again, so their
 * result wins over the earlier hides.
 */
package kd.scm.src.common.question;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.QuestionTypeEnums;
import kd.scm.pds.common.question.ISrcQuestionButtonVisible;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionUtils;

/**
 * 按钮可见性处理实现类
 */
public class SrcQuestionButtonVisible implements ISrcQuestionButtonVisible {
	
	private static final long serialVersionUID = 1L;

	public void process(PdsQuestionContext context) {
		setButtonVisible(context);
	}

	/**
	 * 设置按钮可见性
	 * @param context
	 */
	protected void setButtonVisible(PdsQuestionContext context) {
		IFormView currView = context.getView();
		// 非审核模式或当前用户不是创建者
		if (!PdsQuestionUtils.isQuestionNeedAutid(currView)
				|| !PdsQuestionUtils.isCreatedByCurrentRole(currView)) {
			// 保存、提交、审核按钮
			currView.setVisible(false, "bar_save", "bar_submit", "bar_audit");
		}
		// 非应答人
		long responderId = currView.getModel().getDataEntity().getLong(
				"responder.id");
		// Compares the responder with the current user, so only the user recorded as responder
		// keeps bar_unreply visible.
		if (responderId != RequestContext.get().getCurrUserId()) {
			// 撤销应答按钮
			currView.setVisible(false, "bar_unreply");
		}
		// 已响应
		if (responderId > 0) {
			// 审核按钮
			currView.setVisible(false, "bar_audit");
		}
		// 澄清、价格澄清、供应商澄清
		String publishType = currView.getModel().getDataEntity().getString(
				"publishtype");
		// The three clarify types hide the reply fieldset and hide the object panel only when the
		// entry grid has no rows. Every other publish type hides the object panel whatever the row
		// count.
		if (Objects
				.equals(QuestionTypeEnums.PUR_CLARIFY.getValue(), publishType)
				|| Objects.equals(
						QuestionTypeEnums.PUR_PRICECLARIFY.getValue(),
						publishType)
				|| Objects.equals(
						QuestionTypeEnums.SUP_CLARIFY.getValue(),
						publishType)) {// 澄清
			// 隐藏回复区域
			currView.setVisible(false, "fs_replay");
			// 无标的
			if (currView.getModel().getEntryRowCount("entryentity") == 0) {
				// 隐藏标的
				currView.setVisible(false, "pl_objectinfo");
			}
		} else {// 答疑
			// 隐藏标的
			currView.setVisible(false, "pl_objectinfo");
		}
		
		// The isclarify flag gates both origin-specific blocks below.
		boolean isClarify = currView.getModel().getDataEntity().getBoolean(
				"isclarify");
		
		// 采购员
		if( "1".equals(context.getOrigin()) ) {
			// This runs after the earlier hides, so in SUBMIT status it shows bar_submit and
			// bar_audit again even if the audit-mode, creator or responder checks hid them. It
			// also locks the question area and the object panel.
			if (isClarify
					&& BillStatusEnum.SUBMIT.getVal().equals(
							currView.getModel().getDataEntity().getString(
									"billstatus"))) {
				
				// 显示提交、审核按钮
				currView.setVisible(true, "bar_submit", "bar_audit");
				// 澄清，锁定答疑区域、标的列表
				currView.setEnable(Boolean.valueOf(false), "fs_question",
						"pl_objectinfo");
			}
		}
		
		
		// 供应商
		if( "2".equals(context.getOrigin()) ) {
			// Only two statuses matter here. SAVE shows save, submit and delete again, and AUDIT
			// hides audit and unaudit. Any other status keeps whatever the earlier rules set.
			if (isClarify) {
				if (BillStatusEnum.SAVE.getVal()
						.equals(currView.getModel().getDataEntity().getString(
								"billstatus"))) {
					// 显示保存、提交、删除按钮
					currView.setVisible(true, "bar_save", "bar_submit", "bar_del");
				} else if (BillStatusEnum.AUDIT.getVal().equals(
						currView.getModel().getDataEntity()
								.getString("billstatus"))) {
					// 隐藏审核、反审核按钮
					currView.setVisible(false, "bar_audit", "bar_unaudit");
				}
			}
		}
		
	}
}
