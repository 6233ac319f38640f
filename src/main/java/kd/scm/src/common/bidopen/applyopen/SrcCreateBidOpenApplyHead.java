/*
 * Fills the header of a new bid-opening application from the plugin context. It sets the bill
 * number, the source entity id, the project, the open type (taken from the operation key), the
 * organization of the source bill, the current time and the saved status. It also copies the quote
 * deadline and sets the confirm flag. Values are written only to the context's target object;
 * nothing is saved here.
 */
package kd.scm.src.common.bidopen.applyopen;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description 源项目 生成开标申请单页面
 */
public class SrcCreateBidOpenApplyHead implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 设置开标申请单主表数据
		setBidOpenApplyHead(context);
	}

	/**
	 * 设置开标申请单主表数据
	 *
	 * @param context
	 */
	public void setBidOpenApplyHead(ExtPluginContext context) {
		final DynamicObject targetObj = context.getTargetObj();
		// 单据编号
		PdsCommonUtils.setBillNo("src_bidopenapply", targetObj);
		// 单据类型
		targetObj.set("srcbilltype", context.getEntityId());
		// 关联项目
		targetObj.set("project", context.getProjectId());
		// 开标类型
		targetObj.set("opentype", context.getOperationKey());
		// 采购组织
		targetObj.set("org", context.getBillObj().getLong("org.id"));
		// 单据日期
		targetObj.set("billdate", TimeServiceHelper.now());
		// 单据状态
		targetObj.set("billstatus", BillStatusEnum.SAVE.getVal());
		// 截止报价时间
        if ("src_negotiatebill".equals(context.getEntityId())) {
            // Negotiation bills keep their deadline in "deadline". Every other source entity is
            // read from its "stopbiddate" field.
            targetObj.set("stopbiddate", context.getBillObj().getDate("deadline"));
        } else {
            targetObj.set("stopbiddate", context.getBillObj().getDate("stopbiddate"));
        }
        targetObj.set("isconfirm", true);
	}
}
