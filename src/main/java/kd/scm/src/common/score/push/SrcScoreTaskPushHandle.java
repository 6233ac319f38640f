/*
 * Issues score tasks for a bidding project by pairing each selected package with each score
 * configuration held in the shared context. A configuration is skipped when package control is on
 * and its package is not valid in the purchase list, or when it is bound to a different package.
 * It is also skipped when loading its parameters clears the package flag. Otherwise score task
 * bills are created, their objects are moved into the context's accumulated lists, and the
 * configuration's entry status is set to processing. A log of every decision is built along the
 * way and becomes the failure message when no configuration produced a task.
 */
package kd.scm.src.common.score.push;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 将评标任务下达到相关人
 *
 */
public class SrcScoreTaskPushHandle implements ISrcScoreTaskPush {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreTaskContext context) {
		// 生成评分任务（单据、条目）
		// 查询对应包的供应商
		// 下达评分任务
		pushScoreTask(context);
	}

	protected void pushScoreTask(SrcScoreTaskContext context) {
		StringBuilder logInfo = new StringBuilder();

		boolean isPushScore = false;
		Set<Long> validPackageIds = new HashSet<>();
		// Decided once for the whole call; when false, validPackageIds stays empty and is never
		// consulted, because the first skip test short-circuits on it.
		boolean isNeedPackageControl = isNeedPackageControl(context);
		if (isNeedPackageControl) {// 需要按标段控制时，获取采购清单中的全部有效标段
			validPackageIds = SrcPurListUtil.getValidPackageIds(context.getProjectId());
			logInfo.append(
					ResManager.loadKDString("采购清单中有效标段：", "SrcScoreTaskPushHandle_1", "scm-src-common", new Object[0]))
					.append(validPackageIds).append("\n");
		}

		logInfo.append(ResManager.loadKDString("当前选中的所有标段：", "SrcScoreTaskPushHandle_2", "scm-src-common", new Object[0]))
				.append(context.getSelectPackageIds()).append("\n");
		// 遍历当中的所有的标段
		for (long packageId : context.getSelectPackageIds()) {
			long currentPackageId = packageId;
			// The current package is stored on the context before the configuration loop so the
			// facade calls below work against it.
			context.setPackageId(packageId);
			logInfo.append(
					ResManager.loadKDString("当前待处理的标段：", "SrcScoreTaskPushHandle_3", "scm-src-common", new Object[0]))
					.append(packageId).append("。");
			// 遍历当前评标任务的评标设置
			for (DynamicObject configObj : context.getConfigObjs()) {
				// A package id of zero or less means the configuration is not tied to a package,
				// so it passes both skip tests and is processed for every selected package.
				// Example: with selected packages 10 and 20, a configuration on package 20 is
				// skipped while handling 10 and processed while handling 20.
				long cfgPackageId = SrmCommonUtil.getPkValue(configObj.getDynamicObject("package")); // 获取当前评标设置的标段ID
				logInfo.append(ResManager.loadKDString("当前评标设置的标段：", "SrcScoreTaskPushHandle_4", "scm-src-common",
						new Object[0])).append(cfgPackageId).append("。");
				// 判断该标段值不为空 且 该采购清单分标段，那么判断评标设置的标段不是采购清单的标段则不需要处理。
				if (isNeedPackageControl && cfgPackageId > 0 && !validPackageIds.contains(cfgPackageId)) {
					logInfo.append(ResManager.loadKDString("当前评标设置的标段不是有效标段，不需要下达。", "SrcScoreTaskPushHandle_5",
							"scm-src-common", new Object[0]));
				} else if (cfgPackageId > 0 && cfgPackageId != currentPackageId) { // 判断当前配置的标段不为空,且与当前标段不同，则不需要处理。
					logInfo.append(ResManager.loadKDString("当前评标设置的标段不为空，且与当前待处理的标段不一致，不需要下达。",
							"SrcScoreTaskPushHandle_6", "scm-src-common", new Object[0]));
				} else {
					// 上下文缓存当前评标配置（获取配置参数）
					context.setConfigObj(configObj);
					// Reset before each parameter load so a failure left by the previous
					// configuration or package does not skip this one; getConfigParam clears it
					// when its conditions do not fit.
					context.setPackageSucced(true);
					SrcScoreTaskFacade.getConfigParam(context);
					if (!context.isPackageSucced()) {// 判断当前评标设置的评分条件是否适用于该标段
						logInfo.append(context.getMessage());
						logInfo.append(ResManager.loadKDString("当前待处理的标段不符合下达条件，不需要下达。",
								"SrcScoreTaskPushHandle_7", "scm-src-common", new Object[0]));

						// Moves on to the next configuration of the same package, not to the next
						// package.
						continue;
					}
					// 有待下达的供应商时才下达评标任务
					if (null != context.getTenderSuppliers() && context.getTenderSuppliers().length != 0) {
						// 下达评标任务
						SrcScoreTaskFacade.createScoreTaskBill(context);
						// The per-configuration lists are appended to the accumulated lists and
						// replaced by empty ones, so the next createScoreTaskBill call starts
						// clean and nothing is added twice; the save step persists the accumulated
						// lists.
						context.getAllScoreTaskObjs().addAll(context.getScoreTaskObjs());
						context.setScoreTaskObjs(new ArrayList<>());
						context.getAllTecSumObjs().addAll(context.getTecSumObjs());
						context.setTecSumObjs(new ArrayList<>());

						// 评标任务下达后，更新评标设置的流程状态为评标中
						String openType = context.isAptitudeAudit() ? "isaptopen" : "istecopen";
						// Aptitude audits and bills not opened per supplier are set to processing
						// at once. With per-supplier opening, the status changes only when every
						// supplier is open, checked against the configuration's package rather
						// than the loop's current package.
						if (context.isAptitudeAudit() || !context.isOpenBySupplier()) {
							configObj.set("entrystatus", ProcessStatusEnums.PROCESSING.getValue());
						} else {
							// 按供应商分别下达，则当所有供应商都开标时才应置位评标中
							if (SrcBidOpenFacade.isAllSupplierOpen(context.getProjectId(), cfgPackageId, openType)) {
								configObj.set("entrystatus", ProcessStatusEnums.PROCESSING.getValue());
							}
						}

						// Counts as pushed even when the entry status was left unchanged because
						// some suppliers are still unopened.
						isPushScore = true;
					} else {
						logInfo.append(
								ResManager.loadKDString("当前待下达的供应商为空，不需要下达。", "SrcScoreTaskPushHandle_8",
										"scm-src-common", new Object[0]));
					}
				}
			}
		}
		// Failure is reported when nothing was pushed. The existing message is kept ahead of the
		// per-package log.
		if (!isPushScore) { // 都没有需要下达的
			context.setSucced(false);
			StringBuilder sb = new StringBuilder();
			sb.append(ResManager.loadKDString("没有需要下达的标段，详情如下：\n", "SrcScoreTaskPushHandle_9", "scm-src-common", new Object[0]));
			sb.append(context.getMessage()).append("\n");
			sb.append(logInfo);
			context.setMessage(sb.toString());
		}
	}

	/**
	 * Checks run in a fixed order and the first match wins. Expert evaluation and the listed
	 * sourcing class turn control off, and aptitude audit bills decide only by supplier type.
	 * Every other bill turns control off when technical bids are opened before publishing.
	 */
	private boolean isNeedPackageControl(SrcScoreTaskContext context) {
		String entityName = context.getBillObj().getDataEntityType().getName();

		if ("src_expertevaluate".equals(entityName)) { // 专家评审不按标段控制
			return false;
		}
		// Only entity types that declare a sourceclass property read its number.
		if (null != context.getBillObj().getDynamicObjectType().getProperty("sourceclass")) {
			String sourceclass = context.getBillObj().getString("sourceclass.number");
			if ("C011402".equals(sourceclass)) {// 该寻源类别下达的评标任务不按标段控制
				return false;
			}
		}
		if ("src_aptitudeaudit".equals(entityName) || "src_aptitudeaudit2".equals(entityName)) {// 资格审查：供应商类型为1或2时不按标段控制
			String suppliertype = context.getBillObj().getString("suppliertype");
			if ("1".equals(suppliertype) || "2".equals(suppliertype)) {
				return false;
			}
			return true;
		}
		if (SrcBidOpenUtils.isOpenTecBeforePublish(context.getBillObj())) {
			return false;
		} else {
			return true;
		}
	}

}
