/*
 * Runs an automatic bid opening for one project; the operation key selects what is opened. It
 * first checks the project through the facade, then takes a project lock. Inside a new transaction
 * it opens bid documents, opens purchase lists for allopen or bizopen, and updates each package's
 * open status; any exception rolls all of this back. After the transaction ends and only on
 * success, it pushes score tasks, updates the project status and recalculates the price
 * comparison.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcProjectLockUtil;

/**
 * @description 源项目 自动开标 开标方式
 */
public class SrcBidAutoOpenByOpenType implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 自动开标校验
		final String result = SrcBidOpenFacade.bidAutoOpenVerify(context.getProjectObj(), context.getOperationKey());
		// Only the literal "succed" passes. Any other text becomes the failure detail, and the
		// method returns before any lock or data change.
		if (!"succed".equals(result)) {
			context.setMessage(String.format(
					ResManager.loadKDString("自动开标校验失败，相关信息：%1$s。", "SrcBidAutoOpenByOpenType_1", "scm-src-common"),
					result));
			context.setSucced(false);
			return;
		}

		// 项目ID
		final long projectId = context.getProjectId();
		// 分布式锁Key
		final String lockKey = SrcProjectLockUtil.getBidAutoLockKey(projectId);
		// 分布式锁
		if (!SrcProjectLockUtil.tryLockProject(lockKey)) {
			// If the lock is held elsewhere, the run fails with no message, and there is nothing
			// to unlock.
			context.setSucced(false);
			return;
		}

		final StringBuilder message = new StringBuilder();
		QFilter packageFilter = new QFilter("billid", "=", projectId);
		// A null or empty package list leaves the filter on the whole project, so every package of
		// the project is updated.
		if (null != context.getPackageIds() && context.getPackageIds().size() > 0) {
			packageFilter.and("package", "in", context.getPackageIds());
		}
		QFilter tecFilter = new QFilter("project", "=", projectId);
		// The three document filters are built the same way: same project, QUOTED entries only,
		// same optional package limit. They are passed separately, so each can be narrowed on its
		// own.
		tecFilter.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
		if (null != context.getPackageIds() && context.getPackageIds().size() > 0) {
			tecFilter.and("package", "in", context.getPackageIds());
		}
		QFilter bizFilter = new QFilter("project", "=", projectId);
		bizFilter.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
		if (null != context.getPackageIds() && context.getPackageIds().size() > 0) {
			bizFilter.and("package", "in", context.getPackageIds());
		}
		QFilter aptFilter = new QFilter("project", "=", projectId);
		aptFilter.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
		if (null != context.getPackageIds() && context.getPackageIds().size() > 0) {
			aptFilter.and("package", "in", context.getPackageIds());
		}
		
		// Stays false if the transaction throws before openBidDoc returns, so no score task is
		// pushed.
		boolean isPushScoreTask = false;
		boolean isSucced = true;
		// All three steps share one new transaction. On any exception it is marked for rollback
		// and the exception is not rethrown; the failure shows only through isSucced.
		try (TXHandle tx = TX.requiresNew()) {
			try {
				// 投标文件开标
				isPushScoreTask = openBidDoc(context.getOperationKey(), tecFilter, bizFilter, aptFilter, message);
				// A failed purchase-list opening only appends its message and does not stop the
				// package update or roll back.
				if ("allopen".equals(context.getOperationKey()) || "bizopen".equals(context.getOperationKey())) {
					// 开启采购清单
					openQuoteBill(bizFilter, message);
				}
				// 更新包的开标状态
				setPackageOpenStatus(context, packageFilter);
			} catch (Exception e) {
				isSucced = false;
				tx.markRollback();
			}
		}
		
		try {
			// These steps run after the transaction has closed. A failure here does not undo the
			// package updates, but the finally block still releases the lock.
			if (isSucced) {
				if (isPushScoreTask) {
					SrcBidOpenFacade.pushScoreTask(null, context.getProjectObj(), "allopen", Collections.emptyList(),
							context.getOperationKey());
				}
				// 更新项目开标状态
				SrcBidOpenFacade.setProjectOpenStatus(projectId);
				if ("allopen".equals(context.getOperationKey()) || "bizopen".equals(context.getOperationKey())) {
					// 比价综合计算
					SrcBidOpenFacade.synthCalculate("src_compare", projectId);
				}
			}
			// Success and a message can come together. For example, when openBidDoc reports
			// failure, no exception is thrown, so isSucced stays true; no score task is pushed,
			// and its message is returned.
			context.setSucced(isSucced);
			context.setMessage(message);
		} finally {
			// The lock is released even when a post-commit step throws.
			SrcProjectLockUtil.unLockProject(lockKey);
		}
	}

	/**
	 * 投标文件开标
	 *
	 * @param openType  开标类型
	 * @param tecFilter 技术标书
	 * @param bizFilter 商务标书
	 * @param aptFilter 资信标书
	 * @param message   失败时追加的提示信息
	 * @return
	 */
	public boolean openBidDoc(String openType, QFilter tecFilter, QFilter bizFilter, QFilter aptFilter,
			StringBuilder message) {
		// The map must hold a Boolean under "succed". A missing value makes the cast throw, and
		// that exception rolls back the caller's transaction.
		final Map<String, Object> resultMap = SrcBidOpenFacade.openBidDoc(openType, tecFilter, bizFilter, aptFilter);
		if (!(boolean) resultMap.get("succed")) {
			message.append(resultMap.get("message"));
			return false;
		}
		return true;
	}

	/**
	 * 开启采购清单
	 *
	 * @param bizFilter
	 */
	public void openQuoteBill(QFilter bizFilter, StringBuilder message) {
		final Map<String, Object> resultMap = SrcBidOpenFacade.openPurlist(bizFilter);
		if (!(boolean) resultMap.get("succed")) {
			message.append(resultMap.get("message"));
		}
	}

	/**
	 * 更新包的开标状态
	 *
	 * @param context
	 */
	public void setPackageOpenStatus(ExtPluginContext context, QFilter packageFilter) {
		// Loads all fields of the matched package rows, because the update helpers and the later
		// save need the full objects.
		final String selectFields = DynamicObjectUtil.getSelectfields("src_bidopenpackage", false);
		final DynamicObject[] packageObjs = BusinessDataServiceHelper.load("src_bidopenpackage", selectFields,
				packageFilter.toArray());
		final List<DynamicObject> packageList = new ArrayList<>(packageObjs.length);
		for (DynamicObject packageObj : packageObjs) {
			String opKey = context.getOperationKey();
			// allopen updates the technical and business status, tecopen the technical only,
			// bizopen the business only, and aptopen the qualification only. Any other key saves
			// the packages unchanged.
			if (opKey.equals("allopen") || opKey.equals("tecopen")) {
				SrcBidOpenFacade.updateTecOpenStatus(packageObj);
			}
			if (opKey.equals("allopen") || opKey.equals("bizopen")) {
				SrcBidOpenFacade.updateBizOpenStatus(packageObj);
			}
			if (opKey.equals("aptopen")) {
				SrcBidOpenFacade.updateAptOpenStatus(packageObj);
			}
			packageList.add(packageObj);
		}
		// All packages are saved in one call after the loop, inside the caller's transaction.
		PdsCommonUtils.saveDynamicObjects(packageList);
	}
}
