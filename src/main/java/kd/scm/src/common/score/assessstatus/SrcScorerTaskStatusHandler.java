/*
 * Settles the scorer task when the project has no packages: it marks the scoring status processed,
 * optionally audits the task, and queues it in the context's scorer task list for saving. With
 * packages present it only clears the finish-score flag.
 */
package kd.scm.src.common.score.assessstatus;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.src.common.enums.SrcBizStatusEnum;
import kd.scm.src.common.util.SrcBidCompTplUtil;

/*
 * 评分任务状态
 */
public class SrcScorerTaskStatusHandler implements ISrcAssessStatusHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcAssessStatusContext context) {

		// A negative package count matches neither branch and leaves the context as it was.
		if (context.getPackageNum() > 0) {
			context.setFinishScore(false);
		}
		// 无包状态更新
		if (context.getPackageNum() == 0) {
			setScorerTaskStatus(context);
		}
	}

	/**
	 * 无包单据状态处理
	 * @param context 状态处理上下文
	 */
	protected void setScorerTaskStatus(SrcAssessStatusContext context) {
		boolean isTaskChanged = false;
		
		// The task is loaded with the context's project id as its primary key, so the project id
		// must already be set on the context.
		DynamicObject scorerTaskObj = BusinessDataServiceHelper
				.loadSingle(context.getProjectId(), "src_scorertask");
		// 不存在包时，评分状态为已处理
		if (!scorerTaskObj.getString("scorestatus").equals(ProcessStatusEnums.PROCESSED.getValue())) {
			scorerTaskObj.set("scorestatus", ProcessStatusEnums.PROCESSED.getValue());
			context.setFinishScore(true);
			isTaskChanged = true;
		}
		if (context.isAuditScore()) {
			// 自动审核评分任务
			audoAudit(scorerTaskObj);
			isTaskChanged = true;
		}
		
		// The task is queued only when something changed, so an already processed task without
		// audit is not saved again.
		if (isTaskChanged) {
			context.getScorertaskList().add(scorerTaskObj);
		}
	}
	
	/**
	 * Fills the audit fields (audited status, current user as auditor, now as audit date), marks
	 * the current flow entry audited, and when audit is enabled moves the next flow node to
	 * processing.
	 */
	private void audoAudit(DynamicObject scorerTaskObj) {
		scorerTaskObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
		scorerTaskObj.set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
		scorerTaskObj.set("auditor", RequestContext.get().getCurrUserId());
		scorerTaskObj.set("auditdate", TimeServiceHelper.now());
		// 更新流程
		SrcBidCompTplUtil.updateCurrFlowEntryNode(scorerTaskObj, "audit");
		// 是否启用审核
		boolean isNeedAudit = SrcBidCompTplUtil.isNeedAudit(scorerTaskObj);
		if (isNeedAudit) {
			// 更新下个节点流程为进行中
			SrcBidCompTplUtil.updateNextNode(scorerTaskObj, SrcBizStatusEnum.PROCESSING.getVal());
			SrcBidCompTplUtil.updateCurrentNode(scorerTaskObj);
		}
	}

}
