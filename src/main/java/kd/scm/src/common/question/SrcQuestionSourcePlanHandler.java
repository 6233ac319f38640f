/*
 * Records the question node in the project's sourcing plan when the bill is audited; every other
 * operation key does nothing. The bill's project id, its audit date, its primary key and its
 * entity type name are passed to PdsSourcePlanUtils.updatePlan.
 */
package kd.scm.src.common.question;

import java.util.Date;

import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsSourcePlanUtils;

public class SrcQuestionSourcePlanHandler implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		if( "audit".equals(context.getOperationKey()) ) {
			updateSourcePlan(context);
		}
	}
	
	/**
	 * 更新寻源计划
	 * @param context
	 */
	public void updateSourcePlan(ExtPluginContext context) {
		long projectId = context.getBillObj().getLong("project.id");
		// Both dates are read from the same auditdate field, so the begin and end dates handed to
		// updatePlan are equal.
		Date beginDate2 = context.getBillObj().getDate("auditdate");
		Date endDate2 = context.getBillObj().getDate("auditdate");
		PdsSourcePlanUtils.updatePlan(projectId, PdsBizNodeEnums.QUESTION.getId(), beginDate2, endDate2, true, SrmCommonUtil.getPkValue(context.getBillObj()), context.getBillObj().getDataEntityType().getName(), null);
	}

}
