/*
 * Blocks a return for rescoring when the review bill chosen by getAptitudeName is already
 * submitted, audited or closed for any of the scorers' projects. When no review bill applies,
 * nothing is checked. Bills are loaded by id against the project ids and by status. Every bill
 * number found is placed in the failure message set on the context.
 */
package kd.scm.src.common.score.analyse;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 本类用于校验项目资格评审是否评审完成（已提交或已审核）
 *
 */
public class SrcVerifyAptitudeAuditStatus implements ISrcScoreReturnVerify {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		String entityName = getAptitudeName(context);
		if (null != entityName) {
			verifyAptitudeAuditStatus(context, entityName);
		}
	}
	
	/**
	 * 校验项目资格评审是否评审完成（已提交或已审核）
	 *
	 * @param context 评标指标评分服务参数
	 * @param entityName 单据名称
	 */
	private void verifyAptitudeAuditStatus(SrcScoreContext context, String entityName) {
		Set<Long> projectIds = getProjectIdSet(context);
		// Bills are matched by their own id against the scorers' project ids.
		QFilter qfilters = new QFilter("id", "in", projectIds);
		qfilters.and("billstatus", "in", getStatusSet());
		DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, getSelectFields(), qfilters.toArray());
		if (null == rows || rows.length == 0) {
			return;
		}
		
		// The set holds the bill numbers. The format call prints it through the set's toString,
		// for example "[P001, P002]".
		Set<String> projectNo = new HashSet<>(1);
		for (DynamicObject row : rows) {
			projectNo.add(row.getString("billno"));
		}
		// Every loaded row makes the check fail, because rows are loaded only in the blocking
		// statuses.
		if (null != projectNo && projectNo.size() > 0) {
			context.setVerifySucced(Boolean.FALSE);
			context.setVerifyMessage(String.format(
				ResManager.loadKDString("项目编号:%1$s，资质审查任务已提交或审核，不允许 退回重评。",
					"SrcVerifyAptitudeAuditStatus_0", "scm-src-common", new Object[0]), projectNo));
		}
	}
}
