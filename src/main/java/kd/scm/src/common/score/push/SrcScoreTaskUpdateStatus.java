/*
 * Runs after score tasks are issued and updates the status of the bill they came from, chosen by
 * bill kind. Expert evaluations get their push flag set, aptitude audits of either kind are left
 * as they are, and all other bills go through updateScorerTaskStatus.
 */
package kd.scm.src.common.score.push;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.score.SrcScoreTaskContext;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcEvaluateUtils;

/**
 * 评标任务下达完成后更新原单据流程状态
 *
 */
public class SrcScoreTaskUpdateStatus implements ISrcScoreTaskPush {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreTaskContext context) {
		if (context.isExpertEvaluate()) {
			// 抽取专家任务下达成功，更新专家任务下达状态
			SrcEvaluateUtils.updateExpertPushStatus(SrmCommonUtil.getPkValue(context.getBillObj()), true);
		} else if (context.isAptitudeAudit() || context.isAptitudeAudit2()) {// 资格审查不更新
		} else {
			updateScorerTaskStatus(context);
		}
	}

	protected void updateScorerTaskStatus(SrcScoreTaskContext context) {
		// The scorer task is looked up by the bill's own primary key.
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		DynamicObject scorerTaskObj = BusinessDataServiceHelper.loadSingle(projectId, "src_scorertask");
		// A default scorer-task template and its entry data are attached only when the task has no
		// such node yet; when no default template exists, the task is saved without one.
		if (!SrcBidCompTplUtil.hasNode(scorerTaskObj, "src_scorertask")) {
			DynamicObject template = TemplateUtil.getDefaultTemplate(PdsBizNodeEnums.SCORERTASK.getValue());
			if (Objects.nonNull(template)) {
				scorerTaskObj.set("template", template);
				TemplateUtil.createTplEntryDataByTemplate(scorerTaskObj, template);
			}
		}
		// Whether or not a template was added, the task is reset to saved, processing and scoring
		// not started, then saved by a single call.
		scorerTaskObj.set("billstatus", BillStatusEnum.SAVE.getVal());
		scorerTaskObj.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
		scorerTaskObj.set("scorestatus", SrmScoreStatusEnum.TOBESTART.getValue());
		SaveServiceHelper.save(new DynamicObject[] { scorerTaskObj });
	}

}
