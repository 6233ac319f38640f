/*
 * Decides whether the bid-opening main page shows the push button "bar_push", and in some branches
 * also hides "bar_score" and "repushscore". An unsaved bill hides it, and offline scoring needs a
 * config row whose scheme is above zero. Otherwise a filter over src_bidopenconfig is narrowed to
 * the project's valid packages and to index types picked by parallel technical/business mode or by
 * the bill's entity type. The button shows when a not-started config row matches, or when any row
 * matches and SrcScoreTaskFacade reports an unpushed supplier.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.ProjectScoreTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.score.push.SrcScoreTaskFacade;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 分包开标中，开标主界面是否显示推送按钮
 */
public class SrcBidOpenPushBtnVisible implements ISrcBidOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 开标入口调用
	 */
	@Override
	public void process(SrcBidOpenContext context) {
		this.setPushButtonVisible(context);
	}

	protected void setPushButtonVisible(SrcBidOpenContext context) {
		DynamicObject billObj = context.getView().getModel().getDataEntity();
		if (!PdsCommonUtils.isSaveStatus(billObj)) {
			context.getView().setVisible(Boolean.valueOf(false), new String[]{"bar_push"});
			return;
		}
		long projectId = SrmCommonUtil.getPkValue(billObj);
		String scoreType = billObj.getString("projectf7.scoretype");
		// With offline scoring and no config row whose scheme is above zero, both the push and the
		// score buttons are hidden.
		if (Objects.equals(scoreType, ProjectScoreTypeEnums.OFFLINE.getValue())) {
			QFilter cfgFilter = new QFilter("billid", "=", Long.valueOf(projectId));
			cfgFilter.and("scheme", ">", Integer.valueOf(0));
			if (!QueryServiceHelper.exists("src_bidopenconfig", cfgFilter.toArray())) {
				context.getView().setVisible(Boolean.valueOf(false), new String[]{"bar_push"});
				context.getView().setVisible(Boolean.valueOf(false), new String[]{"bar_score"});
				return;
			}
		}
		QFilter qFilter = new QFilter("billid", "=", Long.valueOf(projectId));
		qFilter.and("package", "in", SrcPurListUtil.getValidPackageIds(projectId));

		// Parallel technical opening keeps only non-business indexes of packages whose technical
		// bid is open.
		if (SrcBidAssessUtils.isParallelOpenTec(billObj)) {
			qFilter.and("indextype.basetype", "!=", "2"); // 并行商务技术标，排除商务标指标
			qFilter.and("package.istecopen", "=", "1");
			context.getView().setVisible(Boolean.FALSE, new String[]{"repushscore"});
		} else if (SrcBidAssessUtils.isParallelOpenBiz(billObj)) {
			qFilter.and("indextype.basetype", "=", "2"); // 并行商务技术标，只取商务标指标
			qFilter.and("package.isbizopen", "=", "1");
			context.getView().setVisible(Boolean.FALSE, new String[]{"repushscore"});

			// Business scoring must be switched on before the business push can show.
			if (billObj.getBoolean("isbizscore") != true) {
				context.getView().setVisible(Boolean.FALSE, new String[]{"bar_push"});
				return;
			}
		} else {
			qFilter.and("package.istecopen", "=", "1");
			// Outside parallel mode every package must have its technical bid open; the entity
			// name then picks the index types, and other entity names add nothing more.
			if ("src_bidassess".equals(billObj.getDataEntityType().getName())) {
				qFilter.and("indextype.basetype", "!=", "2"); // 排除商务标指标
			} else if ("src_compare".equals(billObj.getDataEntityType().getName())) {
				qFilter.and("package.isbizopen", "=", "1");
				qFilter.and("indextype.basetype", "=", "2");  // 只取商务标指标

				if (billObj.getBoolean("isbizscore") != true) {
					context.getView().setVisible(Boolean.FALSE, new String[]{"bar_push"});
					return;
				}
			}

		}
		QFilter configFilter = new QFilter("entrystatus", "=", ProcessStatusEnums.NOTSTARTED.getValue()).and(qFilter);
		if (QueryServiceHelper.exists("src_bidopenconfig", configFilter.toArray())) {
			context.getView().setVisible(Boolean.TRUE, new String[]{"bar_push"});
		} else {
			// Without a not-started row, the button still shows when some config row exists and a
			// supplier has not been pushed yet.
			if (QueryServiceHelper.exists("src_bidopenconfig", qFilter.toArray())
					&& SrcScoreTaskFacade.isExistsUnPushSupplier(billObj)) {
				context.getView().setVisible(Boolean.TRUE, new String[]{"bar_push"});
			} else {
				context.getView().setVisible(Boolean.FALSE, new String[]{"bar_push"});
			}
		}
	}
}
