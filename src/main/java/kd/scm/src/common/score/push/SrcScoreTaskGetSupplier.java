/*
 * Chooses the rows a score task is pushed to and stores them on the shared SrcScoreTaskContext.
 * Expert evaluation loads experts not yet pushed. Qualification audits without the manual-task
 * flag and without selected rows load suppliers by the bill's supplier type. Every other case
 * loads bid-open suppliers. Each loader builds a QFilter from the project id, an optional package
 * id and stage flags, then either stores the loaded rows with setTenderSuppliers or marks the
 * package failed with a localized message formatted with the package name.
 */
package kd.scm.src.common.score.push;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 获取有效的供应商
 */
public class SrcScoreTaskGetSupplier implements ISrcScoreTaskPush {

	private static final long serialVersionUID = 1L;

	public void process(SrcScoreTaskContext context) {
		// The flow id from the srctype reference and the bill's own pk key the flow-config
		// parameter ismanualscoretask, which defaults to false.
		long sourceFlowId = SrmCommonUtil.getPkValue(context.getBillObj().getDynamicObject("srctype"));
		boolean isManualScoreTask = ExtParameterUtils.convertToBoolen(ExtParameterUtils
				.getExtParameterValueById("pds_flowconfig", sourceFlowId, "ismanualscoretask", false,
						SrmCommonUtil.getPkValue(context.getBillObj())));
		// 专家评审
		if (context.isExpertEvaluate()) {
			// Expert evaluation is checked first, so it wins even if an audit flag is also set on
			// the context.
			getExperts(context);
		} else if ((context.isAptitudeAudit() || context.isAptitudeAudit2()) && !isManualScoreTask
				&& (null == context.getSelectedRowDatas()
						|| context.getSelectedRowDatas().size() == 0)) {
			// 资审根据资格要求配置中的供应商类型获取供应商
			getAptitudeSuppliers(context);
		} else {
			// Reached for ordinary evaluation, and for audits that either have the manual-task
			// flag or come with selected rows.
			getTenderSuppliers(context);
		}
	}

	/**
	 * Dispatches on the bill's suppliertype: "1" loads enrolled suppliers, "2" loads invited
	 * suppliers, and "3" or any other value loads quoting suppliers.
	 */
	private void getAptitudeSuppliers(SrcScoreTaskContext context) {
		String suppliertype = context.getBillObj().getString("suppliertype");
		switch (suppliertype) { // 获取报名供应商
			case "1":
				getEnrollSuppliers(context);
				break; // 获取受邀供应商
			case "2":
				getInviteSuppliers(context);
				break;
			case "3":
				getQuoteSuppliers(context);
				break;
			default:
				getQuoteSuppliers(context);
		}
	}

	protected void getTenderSuppliers(SrcScoreTaskContext context) {

		// 投标供应商loader
		QFilter baseFilter = new QFilter("billid", "=", context.getProjectId());
		// A package id of zero or less leaves the filter at project level, so rows of every
		// package match.
		if (context.getPackageId() > 0) {
			baseFilter.and("package.id", "=", context.getPackageId());
		}

		// Unless the technical bid may be opened before publish, only rows with istender = 1
		// count.
		if (!SrcBidOpenUtils.isOpenTecBeforePublish(context.getBillObj())) {
			baseFilter.and("istender", "=", "1");
		}

		// 查询出对应的供应商信息
		QFilter tenderFilter = new QFilter("isdiscard", "=", "0");
		// The load criteria are the non-discarded flag, the base criteria, and an isaptitude value
		// other than "2".
		tenderFilter.and(baseFilter);
		tenderFilter.and("isaptitude", "!=", "2");
		if (context.isAptitudeAudit()) {
			// In the first qualification audit, rows with isexemptapt set are left out.
			tenderFilter.and("isexemptapt", "=", "0");
		}
		// Per-supplier opening adds the matching open flag: isaptopen for the first audit, and
		// istecopen for the second audit and for evaluation.
		if (context.isOpenBySupplier()) {
			if (context.isAptitudeAudit()) {
				baseFilter.and("isaptopen", "=", "1");
			} else if (context.isAptitudeAudit2()) {
				baseFilter.and("istecopen", "=", "1");
			} else {
				baseFilter.and("istecopen", "=", "1");
			}
		}

		// Gives getSupplierUnPushFilter a chance to append conditions; the implementation here
		// adds none.
		getSupplierUnPushFilter(context, baseFilter);

		// Selected rows narrow the load to their ids, for example two rows with ids 11 and 12 give
		// "id in {11,12}". Repeated ids collapse in the set.
		if (null != context.getSelectedRowDatas() && context.getSelectedRowDatas().size() > 0) {
			Set<Long> idSet = context.getSelectedRowDatas().stream().map(e -> e.getLong("id"))
					.collect(Collectors.toSet());
			baseFilter.and("id", "in", idSet);
		}

		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", false);
		DynamicObject[] tenderSuppliers = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields,
				tenderFilter.toArray());
		// When nothing loads but discarded rows exist under the base criteria, the config object's
		// entrystatus is set to TERMINATED before the package is failed.
		if (null == tenderSuppliers || tenderSuppliers.length == 0) {

			QFilter discardFilter = new QFilter("isdiscard", "=", "1").and(baseFilter);
			if (QueryServiceHelper.exists("src_bidopensupplier", discardFilter.toArray())) {
				context.getConfigObj().set("entrystatus", ProcessStatusEnums.TERMINATED.getValue());
			}

			// The package name fills the %1$s slot of the localized message.
			context.setPackageSucced(false);
			context.setMessage(String.format(
					ResManager.loadKDString("\u6807\u6bb5(%1$s)\u6ca1\u6709\u56de\u6807\u4f9b\u5e94\u5546\uff0c\u6216\u5df2\u4e0b\u8fbe\uff0c\u8bf7\u7528\u91cd\u65b0\u4e0b\u8fbe\u8bd5\u8bd5\u3002", "SrcScoreTaskGetSupplier_4",
							"scm-src-common", new Object[0]),
					context.getPackageName()));
			// Returning here leaves the context's tender suppliers unset for this package.
			return;
		}

		context.setTenderSuppliers(tenderSuppliers);
	}

	/**
	 * Loads enrolled suppliers for a qualification audit. The package condition also accepts
	 * package 0, so enrollments not tied to any package match every package.
	 */
	protected void getEnrollSuppliers(SrcScoreTaskContext context) {

		QFilter baseFilter = new QFilter("billid", "=", context.getProjectId());
		if (context.getPackageId() > 0) {
			baseFilter.and(new QFilter("package", "=", context.getPackageId())
					.or(new QFilter("package", "=", 0L)));
		}
		// Rows with isaptitude "2", discarded rows and exempt rows are all dropped.
		baseFilter.and("isaptitude", "!=", "2");
		baseFilter.and("isdiscard", "=", "0");
		baseFilter.and("isexemptapt", "=", "0");

		getSupplierUnPushFilter(context, baseFilter);

		String selectFields = DynamicObjectUtil.getSelectfields("src_enrollsupplier", false);
		// The empty-result handling matches getTenderSuppliers, except that no status is changed.
		DynamicObject[] enrollSuppliers = BusinessDataServiceHelper.load("src_enrollsupplier", selectFields,
				baseFilter.toArray());
		if (null == enrollSuppliers || enrollSuppliers.length == 0) {

			context.setPackageSucced(false);
			context.setMessage(
					String.format(
							ResManager.loadKDString("\u6807\u6bb5(%1$s)\u6ca1\u6709\u62a5\u540d\u4f9b\u5e94\u5546\uff0c\u6216\u5df2\u4e0b\u8fbe\uff0c\u8bf7\u7528\u91cd\u65b0\u4e0b\u8fbe\u8bd5\u8bd5\u3002",
									"SrcScoreTaskGetSupplier_5", "scm-src-common", new Object[0]),
							context.getPackageName()));
			return;
		}

		context.setTenderSuppliers(enrollSuppliers);
	}

	/**
	 * Same filter and failure handling as getEnrollSuppliers, but reads invitation rows, including
	 * those with package 0.
	 */
	protected void getInviteSuppliers(SrcScoreTaskContext context) {

		QFilter baseFilter = new QFilter("billid", "=", context.getProjectId());
		if (context.getPackageId() > 0) {
			baseFilter.and(new QFilter("package", "=", context.getPackageId())
					.or(new QFilter("package", "=", 0L)));
		}
		baseFilter.and("isaptitude", "!=", "2");
		baseFilter.and("isdiscard", "=", "0");
		baseFilter.and("isexemptapt", "=", "0");

		getSupplierUnPushFilter(context, baseFilter);

		String selectFields = DynamicObjectUtil.getSelectfields("src_supplierinvite", false);
		DynamicObject[] inviteSuppliers = BusinessDataServiceHelper.load("src_supplierinvite", selectFields,
				baseFilter.toArray());
		if (null == inviteSuppliers || inviteSuppliers.length == 0) {

			context.setPackageSucced(false);
			context.setMessage(String.format(
					ResManager.loadKDString("\u6807\u6bb5(%1$s)\u6ca1\u6709\u9080\u8bf7\u4f9b\u5e94\u5546\uff0c\u6216\u5df2\u4e0b\u8fbe\uff0c\u8bf7\u7528\u91cd\u65b0\u4e0b\u8fbe\u8bd5\u8bd5\u3002", "SrcScoreTaskGetSupplier_6",
							"scm-src-common", new Object[0]),
					context.getPackageName()));

			return;
		}

		context.setTenderSuppliers(inviteSuppliers);
	}

	/**
	 * Loads bid-open suppliers like getTenderSuppliers, but the open-state condition comes from
	 * SrcBidOpenFacade.addSupplierOpenFilter instead of istender. Under per-supplier opening, a
	 * flag is added only for the two audit stages.
	 */
	protected void getQuoteSuppliers(SrcScoreTaskContext context) {
		// 投标供应商loader
		QFilter baseFilter = new QFilter("billid", "=", context.getProjectId());
		if (context.getPackageId() > 0) {
			baseFilter.and("package.id", "=", context.getPackageId());
		}

		// 查询出对应的供应商信息
		SrcBidOpenFacade.addSupplierOpenFilter(baseFilter, true);
		if (context.isOpenBySupplier()) {
			if (context.isAptitudeAudit()) {
				baseFilter.and("isaptopen", "=", "1");
			} else if (context.isAptitudeAudit2()) {
				baseFilter.and("istecopen", "=", "1");
			}
		}

		getSupplierUnPushFilter(context, baseFilter);

		if (null != context.getSelectedRowDatas() && context.getSelectedRowDatas().size() > 0) {
			Set<Long> idSet = context.getSelectedRowDatas().stream().map(e -> e.getLong("id"))
					.collect(Collectors.toSet());
			baseFilter.and("id", "in", idSet);
		}

		//排除废标供应商
		QFilter quoteFilter = new QFilter("isdiscard", "=", "0").and(baseFilter);
		// Only the first qualification audit drops exempt suppliers.
		if (context.isAptitudeAudit()) {
			quoteFilter.and("isexemptapt", "=", "0");
		}
		String selectFields = DynamicObjectUtil.getSelectfields("src_bidopensupplier", false);
		DynamicObject[] quoteSuppliers = BusinessDataServiceHelper.load("src_bidopensupplier", selectFields,
				quoteFilter.toArray());
		// Unlike getTenderSuppliers, an empty result does not look for discarded rows or change
		// entrystatus.
		if (null == quoteSuppliers || quoteSuppliers.length == 0) {
			context.setPackageSucced(false);
			context.setMessage(
					String.format(ResManager.loadKDString("\u6807\u6bb5(%1$s)\u6ca1\u6709\u5df2\u6295\u6807\u6216\u5df2\u62a5\u4ef7\u4f9b\u5e94\u5546\uff0c\u6216\u5df2\u4e0b\u8fbe\uff0c\u8bf7\u7528\u91cd\u65b0\u4e0b\u8fbe\u8bd5\u8bd5\u3002",
							"SrcScoreTaskGetSupplier_7", "scm-src-common", new Object[0]), context.getPackageName()));

			return;
		}

		context.setTenderSuppliers(quoteSuppliers);
	}

	/**
	 * Experts are filtered by project and isevaluatepush = 0 only, with no package condition.
	 */
	protected void getExperts(SrcScoreTaskContext context) {

		QFilter baseFilter = new QFilter("billid", "=", context.getProjectId());
		baseFilter.and("isevaluatepush", "=", "0");

		String selectFields = DynamicObjectUtil.getSelectfields("src_evaluateexpertf7", false);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_evaluateexpertf7", selectFields,
				baseFilter.toArray());

		if (rows == null || rows.length == 0) {
			context.setPackageSucced(false);
			context.setMessage(String.format(ResManager.loadKDString("\u6ca1\u6709\u5f85\u8003\u8bc4\u4e13\u5bb6\uff0c\u6216\u5df2\u4e0b\u8fbe\uff0c\u8bf7\u7528\u91cd\u65b0\u4e0b\u8fbe\u8bd5\u8bd5\u3002", "SrcScoreTaskGetSupplier_8", "scm-src-common", new Object[0]),
					context.getPackageName()));
			return;
		} else {
			// Expert rows are stored through the same setter as suppliers.
			context.setTenderSuppliers(rows);
		}
	}

	/**
	 * Branches on the audit flags and then on opentype "4" or "2". Every branch body is empty, so
	 * baseFilter comes back unchanged.
	 */
	public void getSupplierUnPushFilter(SrcScoreTaskContext context, QFilter baseFilter) {
		if (context.isAptitudeAudit() || context.isAptitudeAudit2()) {

		} else if ("4".equals(context.getBillObj().getString("opentype"))) {
		} else if ("2".equals(context.getBillObj().getString("opentype"))) {
		}
	}
}
