/*
 * Generates supplier quote bills from the negotiation bill during the audit stage, but only for
 * the online and online-competitive negotiation types. After generating them, it marks the bill's
 * business status as audited and saves it. Any other type leaves the bill untouched.
 */
package kd.scm.src.common.negopen.audithandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.src.common.negopen.ISrcNegAuditHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;
import kd.scm.src.common.util.SrcNegotiateUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 谈判开启-创建报价单，仅线上需要生成
 */
public class SrcQuoteBillCreateHandler implements ISrcNegAuditHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 生成报价单
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		createQuoteBill(context);
	}

	/**
	 * 生成报价单
	 */
	protected void createQuoteBill(SrcNegOpenContext context) {
		// 仅线上需要生成
		if (StringUtils.equals(SrcNegotiatetypeEnums.ONLINE.getValue(), context.getNegotiateType()) || StringUtils
				.equals(SrcNegotiatetypeEnums.ONLINE_VIE.getValue(), context.getNegotiateType())) {
			SrcNegotiateUtil.createSupQuoBill(context.getNegBillObj());
			// The status is set only after the quote bills are generated. The save persists it on
			// the same bill object the context holds, so later steps see the audited status.
			context.getNegBillObj().set("bizstatus", BillStatusEnum.AUDIT.getVal());
			SaveServiceHelper.save(new DynamicObject[]{context.getNegBillObj()});
		}
	}
}
