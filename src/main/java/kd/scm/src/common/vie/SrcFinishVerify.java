/*
 * Rejects completion unless the context's bid status equals SrcVieStatusEnums.BIDDING's value, and
 * it records the failure and a localized message on the context.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 竞价完成前校验类
 */
public class SrcFinishVerify implements ISrcFinishVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext vieContext) {
		
		//当前状态一定是竞价中；
		if (!vieContext.getBidStatus().equals(SrcVieStatusEnums.BIDDING.getValue())) {
			// The failure is reported through the shared context, not by an exception, so callers
			// must read getVerify afterwards.
			vieContext.setVerify(Boolean.FALSE);
			vieContext.setMessage(
					ResManager.loadKDString("该项目的状态不是竞价中，不能进行完成处理。", "SrcFinishVerify_0", "scm-src-common", new Object[0]));
			return;
		}
	}
}
