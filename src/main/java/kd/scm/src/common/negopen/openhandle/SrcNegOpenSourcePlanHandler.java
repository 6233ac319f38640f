/*
 * Records the negotiation node on the project's sourcing plan during the open stage. The node
 * spans from the bill's audit date, or its creation time, up to now. The bill's primary key and
 * entity name are passed along to PdsSourcePlanUtils.updatePlan.
 */
package kd.scm.src.common.negopen.openhandle;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsSourcePlanUtils;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-更新来源计划
 */
public class SrcNegOpenSourcePlanHandler implements ISrcNegOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 更新来源计划
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		updateSourcePlan(context);
	}

	public void updateSourcePlan(SrcNegOpenContext context) {
		DynamicObject billObj = context.getNegBillObj();
		long projectId = billObj.getLong("project.id");
		// When auditdate is null, the bill's createtime is used as the start of the node instead.
		Date beginDate2 = null == billObj.getDate("auditdate") ? billObj.getDate("createtime") : billObj.getDate("auditdate") ;
		// The end of the node span is the server time at the moment of opening.
		Date endDate2 = TimeServiceHelper.now();
		// 更新来源计划的谈判节点
		PdsSourcePlanUtils.updatePlan(projectId, PdsBizNodeEnums.NEGOTIATEBILL.getId(), beginDate2, endDate2, true,
				SrmCommonUtil.getPkValue(billObj), billObj.getDataEntityType().getName(), null);
	}
}
