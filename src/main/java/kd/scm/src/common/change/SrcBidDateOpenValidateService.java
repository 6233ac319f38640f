/*
 * Blocks a bid change while opening has begun or an automatic opening is running. It loads the
 * project's bid-opening component and walks its entry rows. It fails on the first row whose
 * technical part is open, unless the project opens technical bids before publishing, or whose
 * business part is open, and it probes the project's auto-open lock once per row. A missing
 * project fails at once.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.util.SrcProjectLockUtil;

/**
 * @Description “招标变更-开标安排验证规则”
 * 此规则验证以下规则：
 *	商务标已开，不允许变更；技术标已开且非发布前开技术标，不允许变更；自动开标任务正在执行，不允许变更。
 */
public class SrcBidDateOpenValidateService implements  IDataValidateService{
	private static final long serialVersionUID = 1L;
	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {
		ValidateResult result = new ValidateResult();
		// Starting as failed lets every early return carry failure; success is set only after all
		// rows pass.
		result.setSuccess(false);

		DynamicObject bidChangeObj = validateEvent.getObj();
		DynamicObject projectObj = bidChangeObj.getDynamicObject("project");	// 寻源项目

		if(null == projectObj) {
			// 验证不通过：寻源项目不存在。
			return getUnSuccedResult(result, ResManager.loadKDString("寻源项目不存在。",
					"SrcBidDateOpenValidateService_0", "scm-src-common", new Object[]{}));
		}
		DynamicObjectCollection openObjCol;
		// 【是否发布前开技术标】
		boolean isOpenTecBefore = SrcBidOpenUtils.isOpenTecBeforePublish(projectObj);

		DynamicObject bidOpenObj = TemplateUtil.getCompData(projectObj, "src_bidopen_open");		// 寻源-开标模版
		openObjCol = bidOpenObj.getDynamicObjectCollection("entryentity");

		for(DynamicObject openObj:openObjCol){
			// 【是否技术标已开】
			Boolean isTecOpen = openObj.getBoolean("istecopen");

			// An opened technical part is tolerated only under the open-before-publish setting,
			// while an opened business part is never tolerated.
			if(isTecOpen && !isOpenTecBefore){
				// 验证不通过：项目已开技术标，不允许变更。
				return getUnSuccedResult(result, ResManager.loadKDString("项目已开技术标，不允许变更。",
						"SrcBidDateOpenValidateService_3", "scm-src-common", new Object[]{}));
			}
			// 【是否商务标已开】
			Boolean isBizOpen = openObj.getBoolean("isbizopen");
			if(isBizOpen){
				// 验证不通过：项目已开商务标，不允许变更。
				return getUnSuccedResult(result, ResManager.loadKDString("项目已开商务标，不允许变更。",
						"SrcBidDateOpenValidateService_4", "scm-src-common", new Object[]{}));
			}

			String autoOpenLockKey = SrcProjectLockUtil.getBidAutoLockKey(projectObj.getLong("id"));	// 项目自动开标加锁
			// The lock is only probed: getting it means no auto-open task holds it, and it is
			// released right away below. Because the probe sits inside the loop, an opening
			// component with no rows never checks it.
			if (!SrcProjectLockUtil.tryLockProject(autoOpenLockKey)) {	// 当前项目自动开标任务正在执行。
				SrcProjectLockUtil.unLockProject(autoOpenLockKey);
				return getUnSuccedResult(result, ResManager.loadKDString("当前项目自动开标任务正在执行，不允许变更。",
						"SrcBidDateOpenValidateService_2", "scm-src-common", new Object[]{}));
			}
			SrcProjectLockUtil.unLockProject(autoOpenLockKey);
		}

		result.setSuccess(true);
		return result;
	}

}
