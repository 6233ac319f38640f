/*
 * Sets a score task's status once its indexes have been handled. When all indexes are scored, it
 * runs veto handling, marks the task scored, stores the sum score (rescaled in one case) and
 * stamps the finish date. When only some are scored, it marks the task partly scored; otherwise
 * the task is left unchanged. The two flow-config flags are read first, whichever branch runs.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 处理评分任务分数状态
 *
 */
public class SrcScoreHandleScoreStatus implements ISrcScoreCommitScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		handleScoreTaskStatus(context);
	}

	protected void handleScoreTaskStatus(SrcScoreContext context) {
		SrcScoreHandleContext handleContext = context.getHandleContext();
		// 根据采购清单推送业务评分任务 / 生成业务指标的参数
				long sourceFlowId = SrmCommonUtil
						.getPkValue(handleContext.getScoreTaskObj().getDynamicObject("project.srctype"));// 寻源类型
				boolean isCreateBizIndex = false;
				boolean isPushBizByPurlist = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isPushBizScoreTaskByPurlist", false, context.getProjectId()));//根据采购清单推送业务评分任务
				// The biz-index flag is read only when pushing by purchase list is off, so pushing
				// by purchase list always turns off the rescaling below.
				if(!isPushBizByPurlist) {
					isCreateBizIndex = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isCreateBizIndexByQuoteBill", false, context.getProjectId()));//根据采购清单生成业务指标
				}
		// 是否全部评分
		if (handleContext.isAllScored()) {

			// 封装是否组合否决
			SrcScoreFacade.handleVeto(context);

			// 设置评分状态为已评分
			handleContext.getScoreTaskObj().set("bizstatus", SrmScoreStatusEnum.SCORED.getValue());
			BigDecimal sumScore = handleContext.getSumScore();
			// 如果是业务得分&&isCreateBizIndex
			
			if (isCreateBizIndex && "2".equals(handleContext.getScoreTaskObj().getString("basetype"))) {
				BigDecimal schemeScore = handleContext.getScoreTaskObj().getBigDecimal("scheme.schemescore");// 方案总分
				// 计算实际总分
				if (handleContext.getSumWeightScore().compareTo(schemeScore) > 0) {
					sumScore = sumScore.multiply(schemeScore).divide(handleContext.getSumWeightScore(), 4,RoundingMode.HALF_DOWN);
				}
			}
				handleContext.getScoreTaskObj().set("sumscore", sumScore);
			
			
			// The finish date is set only on the fully scored branch.
			handleContext.getScoreTaskObj().set("finishdate", TimeServiceHelper.now());

		} else if (handleContext.isPartScored()) { // 部分评分，修改评分状态
			// A partly scored task gets no sum score or finish date.
			handleContext.getScoreTaskObj().set("bizstatus", SrmScoreStatusEnum.PARTSCORED.getValue());

		}

	}

}
