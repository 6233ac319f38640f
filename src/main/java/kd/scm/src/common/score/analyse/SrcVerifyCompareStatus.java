/*
 * Blocks a return while the business bid opening bills of the scorers' projects are submitted,
 * audited or closed. It runs only when getAptitudeName finds no review bill. Some loaded bills are
 * skipped, as described at the two tests below. The remaining bill numbers fail the check and form
 * the message on the context.
 */
package kd.scm.src.common.score.analyse;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.util.SrcBidCompTplUtil;

/**
 * 本类用于校验项目开商务标是否评审完成（已提交或已审核）
 * 若项目流程中包含评标任务节点，则不进行此校验
 */
public class SrcVerifyCompareStatus implements ISrcScoreReturnVerify {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		if (null == getAptitudeName(context)) {
			verifyCompareStatus(context);
		}
	}

	/**
	 * 校验项目开商务标是否评审完成（已提交或已审核）
	 * 若项目流程中包含评标任务节点，则不进行此校验
	 * @param context 评标指标评分服务参数
	 */
	private void verifyCompareStatus(SrcScoreContext context) {
		Set<Long> projectIds = getProjectIdSet(context);
		Set<String> baseTypes = getBaseTypes(context);
		QFilter qfilters = new QFilter("id", "in", projectIds);
		qfilters.and("billstatus", "in", getStatusSet());
		// Only bills in the statuses from getStatusSet are loaded; an empty result passes the
		// check.
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_compare", getSelectFields(), qfilters.toArray());
		if (null == rows || rows.length == 0) {
			return;
		}

		Set<String> projectNo = new HashSet<>(1);
		for (DynamicObject row : rows) {
			String openType = row.getString("opentype");
			// For open type "2" or "4", the bill matters only when some scorer has base type "2".
			// For example, base types {"1"} skip the bill, while {"1","2"} keep it.
			if (("2".equals(openType) || "4".equals(openType)) && !baseTypes.contains("2")) {
				continue;
			}
			// Bills whose flow includes the src_scorertask node are excluded from this check.
			if (SrcBidCompTplUtil.hasNode(row, "src_scorertask")) {
				continue;
			}
			projectNo.add(row.getString("billno"));
		}
		// A failure message lists all remaining bill numbers at once, for example "[P001, P002]".
		if (null != projectNo && projectNo.size() > 0) {
			context.setVerifySucced(Boolean.FALSE);
			context.setVerifyMessage(String.format(
					ResManager.loadKDString("项目编号:%1$s，开商务标已提交或审核，不允许 退回重评。",
					"SrcVerifyCompareStatus_0", "scm-src-common", new Object[0]), projectNo));
		}
	}
}
