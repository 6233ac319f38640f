/*
 * Loads the bid-opening package rows of the scorer task's project and passes the shared
 * SrcAssessStatusContext to SrcScoreHelper's status handlers for each package, choosing the
 * handlers by the current scoring stage. The context carries the project id, the package rows and
 * count, and a per-package changed flag that the handlers set. Only packages flagged as changed
 * are added to the context's package list for saving. After the loop the scorer task status is
 * handled once. When no package row is found the method returns early, so neither the package
 * fields nor the task status are handled.
 */
package kd.scm.src.common.score.assessstatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 评分环节专家评审生成单据状态
 */
public class SrcScoreAssessStatusHandler implements ISrcAssessStatusHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcAssessStatusContext context) {
		handleAssessStatus(context);
	}

	protected void handleAssessStatus(SrcAssessStatusContext context) {
		boolean isAptitudeScore1 = SrcScoreHelper.isAptitudeScore1(context.getScoreContext());// 首评资审评分
		boolean isAptitudeScore2 = SrcScoreHelper.isAptitudeScore2(context.getScoreContext());// 终评小项评审

		long projectId = SrmCommonUtil.getPkValue(context.getScorertaskObj());
		context.setProjectId(projectId);

		boolean isOpenTecBefore = SrcBidOpenUtils.isOpenTecBeforePublish(context.getScorertaskObj());

		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopenpackage", false);
		// 去除 无效报名包组
		QFilter qfilter = new QFilter("billid", "=", projectId);
		// Only valid packages are kept unless this is the first qualification scoring or the
		// technical bid is opened before publishing; in those two cases every package of the
		// project is loaded.
		if (!isAptitudeScore1 && !isOpenTecBefore) {
			qfilter.and("id", "in", SrcPurListUtil.getValidPackageIds(projectId));
		}
		DynamicObject[] packageObjs = BusinessDataServiceHelper.load("src_bidopenpackage", selectFields,
				qfilter.toArray());

		// 不存在包组商务、技术、开标唱标状态不做处理
		if (packageObjs == null || packageObjs.length == 0) {
			return;
		}
		context.setPackageObjs(packageObjs);
		context.setPackageNum(packageObjs.length);

		for (DynamicObject packageObj : packageObjs) {
			// With a single package the id passed on is 0 rather than its primary key; with three
			// packages each one passes its own key.
			long packageId = packageObjs.length > 1 ? SrmCommonUtil.getPkValue(packageObj) : 0;
			context.setPackageId(packageId);
			context.setPackageObj(packageObj);
			// Reset for each package so a change flagged for an earlier package is not carried
			// into this one.
			context.setPackageChanged(false);

			if (isAptitudeScore1) {
				// 首评资审评分
				SrcScoreHelper.handleAptStatus(context);
			}
			else if (isAptitudeScore2) {
				// 终评小项评审
				SrcScoreHelper.handleAptStatus2(context);
			}
			else {
				String assesstype = context.getScorertaskObj().getString("opentype");
				// Open type "2" handles business status before technical status; any other value,
				// including null, handles technical first.
				if ("2".equals(assesstype)) {
					SrcScoreHelper.handleBizStatus(context);
					SrcScoreHelper.handleTecStatus(context);
				}
				else {
					SrcScoreHelper.handleTecStatus(context);
					SrcScoreHelper.handleBizStatus(context);
				}
			}
			// 有包组更新，未更新不做保存
			if (context.isPackageChanged()) {
				context.getPackageList().add(packageObj);
			}
		}
		//处理评分任务状态
		SrcScoreHelper.handleScorerTaskStatus(context);
	}

}
