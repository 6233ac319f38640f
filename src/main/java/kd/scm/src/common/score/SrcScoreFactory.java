/*
 * Resolves the handler for each step of the scoring flow through ExtPluginFactory, so a registered
 * extension can replace or add to the built-in behaviour. Steps that need one handler pass a key
 * and a default class name and cast the result to ISrcScore. Steps that may run several handlers
 * call getExtPluginInstancesSingle with no default class name and return the list as given. The
 * key is the simple name of a step interface or, for some steps, of the default class itself, and
 * the class keeps no state of its own.
 */
package kd.scm.src.common.score;

import java.util.List;

import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.score.analyse.ISrcScoreReturnHandle;
import kd.scm.src.common.score.analyse.ISrcScoreReturnVerify;
import kd.scm.src.common.score.autoscore.ISrcAutoScore;
import kd.scm.src.common.score.autoscore.SrcAutoScoreForProject;
import kd.scm.src.common.score.prepare.ISrcScoreGetFields;
import kd.scm.src.common.score.prepare.ISrcScoreGetQFilter;
import kd.scm.src.common.score.prepare.ISrcScoreLoadData;
import kd.scm.src.common.score.prepare.ISrcScoreQueryData;
import kd.scm.src.common.score.prepare.SrcScoreLoadData;
import kd.scm.src.common.score.prepare.SrcScoreQueryData;
import kd.scm.src.common.score.process.ISrcScoreCalcPrepare;
import kd.scm.src.common.score.process.ISrcScoreCalcScore;
import kd.scm.src.common.score.process.ISrcScoreSaveData;
import kd.scm.src.common.score.process.SrcScoreAfterCopy;
import kd.scm.src.common.score.process.SrcScoreSaveData;
import kd.scm.src.common.score.result.ISrcScoreCommitScore;
import kd.scm.src.common.score.result.ISrcScoreHandlePrepare;
import kd.scm.src.common.score.result.ISrcScoreHandleVerify;
import kd.scm.src.common.score.result.SrcScoreHandleManIndex;
import kd.scm.src.common.score.result.SrcScoreHandleScoreStatus;
import kd.scm.src.common.score.result.SrcScoreHandleSysIndex;
import kd.scm.src.common.score.result.SrcScoreHandleVeto;
import kd.scm.src.common.score.result.SrcScorehandleScorer;
import kd.scm.src.common.score.verify.ISrcScoreVerifyData;
import kd.scm.src.common.score.verify.SrcScoreVerifyAfter;

/**
 * 评审打分平台-工厂类
 *
 */
public class SrcScoreFactory {
	
	/**
	 * 获取评审上下文
	 * @return
	 */
	public static SrcScoreContext getContextInstance() {
		// Uses getExtPluginInstance rather than the Single variant used elsewhere; both key and
		// default are SrcScoreContext itself, and SrcScoreInitContext.createScoreContext fills in
		// the object returned here.
		return (SrcScoreContext) ExtPluginFactory.getInstance().getExtPluginInstance(SrcScoreContext.class.getSimpleName(), SrcScoreContext.class.getName());
	}
	
	/**
	 * 获取初始化上下文
	 * @return
	 */
	public static ISrcScoreInitContext getInitContextInstance() {
		// Keyed by the interface name with SrcScoreInitContext as the default class, so an
		// extension registered under ISrcScoreInitContext takes the place of the built-in
		// initializer.
		return (ISrcScoreInitContext) ExtPluginFactory.getInstance().getExtPluginInstance(ISrcScoreInitContext.class.getSimpleName(), SrcScoreInitContext.class.getName());
	}
	
	/**
	 * 获取查询字段
	 * @return
	 */
	public static List<ISrcScore> getSelectFieldsInstances() {
		// No default class name is passed, so the list holds only what is registered under the
		// key; nothing here adds a built-in handler.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreGetFields.class.getSimpleName(), null);
	}
	
	/**
	 * 获取查询条件
	 * @return
	 */
	public static List<ISrcScore> getQFilterInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreGetQFilter.class.getSimpleName(), null);
	}
	
	/**
	 * 获取查询数据
	 * @return
	 */
	public static ISrcScore getQueryDataInstance() {
		// Single-handler step keyed by the interface name with SrcScoreQueryData as fallback; load
		// and save below follow the same pattern with their own default classes.
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ISrcScoreQueryData.class.getSimpleName(), SrcScoreQueryData.class.getName());
	}
	
	/**
	 * 获取加载数据
	 * @return
	 */
	public static ISrcScore getLoadDataInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ISrcScoreLoadData.class.getSimpleName(), SrcScoreLoadData.class.getName());
	}
	
	/**
	 * 获取保存评标数据
	 * @return
	 */
	public static ISrcScore getSaveDataInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(ISrcScoreSaveData.class.getSimpleName(), SrcScoreSaveData.class.getName());
	}
	
	/**
	 * 获取评标计算准备
	 * @return
	 */
	public static List<ISrcScore> getCalcPrepareInstances() {
		// Preparation and score calculation are lists, so several extensions can each contribute
		// to the same calculation step.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreCalcPrepare.class.getSimpleName(), null);
	}

	/**
	 * 获取评标计算得分
	 * @return
	 */
	public static List<ISrcScore> getCalcScoreInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreCalcScore.class.getSimpleName(), null);
	}
	
	/**
	 * 获取评审打分复制后处理
	 * @return
	 */
	public static ISrcScore getAfterCopyInstance() {
		// The key is SrcScoreAfterCopy's own simple name, not an interface name, so an override
		// must be registered under that class name; the verify-after, result-handling and project
		// auto-score getters below do the same.
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreAfterCopy.class.getSimpleName(), SrcScoreAfterCopy.class.getName());
	}
	
	/**
	 * 获取评标校验
	 * @return
	 */
	public static List<ISrcScore> getVerifyDataInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreVerifyData.class.getSimpleName(), null);
	}
	
	/**
	 * 获取评审打分校验后处理
	 * @return
	 */
	public static ISrcScore getVerifyAfterInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreVerifyAfter.class.getSimpleName(), SrcScoreVerifyAfter.class.getName());
	}
	
	/**
	 * 获取评标结果处理评分人得分
	 * @return
	 */
	public static ISrcScore getHandleScorerInstance() {
		// The key comes from getSimpleName, so a registered override must match the class name's
		// spelling exactly, lowercase h included.
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScorehandleScorer.class.getSimpleName(), SrcScorehandleScorer.class.getName());
	}
	
	/**
	 * 获取处理系统指标得分
	 * @return
	 */
	public static ISrcScore getHandleSysIndexInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreHandleSysIndex.class.getSimpleName(), SrcScoreHandleSysIndex.class.getName());
	}
	
	/**
	 * 获取处理人工指标
	 * @return
	 */
	public static ISrcScore getHandleManIndexInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreHandleManIndex.class.getSimpleName(), SrcScoreHandleManIndex.class.getName());
	}
	
	/**
	 * 获取处理评分状态
	 * @return
	 */
	public static ISrcScore getHandleScoreStatusInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreHandleScoreStatus.class.getSimpleName(), SrcScoreHandleScoreStatus.class.getName());
	}
	
	/**
	 * 获取处理否决
	 * @return
	 */
	public static ISrcScore getHandleVetoInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreHandleVeto.class.getSimpleName(), SrcScoreHandleVeto.class.getName());
	}
	
	/**
	 * 获取处理评标结果校验
	 * @return
	 */
	public static List<ISrcScore> getHandleVerifyInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreHandleVerify.class.getSimpleName(), null);
	}
	
	/**
	 * 获取处理评标结果准备
	 * @return
	 */
	public static List<ISrcScore> getHandlePrepareInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreHandlePrepare.class.getSimpleName(), null);
	}
	
	/**
	 * 获取提交评标结果
	 * @return
	 */
	public static List<ISrcScore> getCommitScoreInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreCommitScore.class.getSimpleName(), null);
	}
	
	/**
	 * 自动获取单个指标值
	 * @return
	 */
	public static List<ISrcScore> getAutoScoreIndexInstances() {
		// Returns every handler registered for a single index's automatic score, whereas
		// getAutoScoreProjectInstance returns one handler for a whole project.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcAutoScore.class.getSimpleName(), null);
	}
	
	/**
	 * 自动获取项目指标值
	 * @return
	 */
	public static ISrcScore getAutoScoreProjectInstance() {
		return (ISrcScore) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcAutoScoreForProject.class.getSimpleName(), SrcAutoScoreForProject.class.getName());
	}
	
	/**
	 * 获取评审结果回退校验
	 * @return
	 */
	public static List<ISrcScoreReturnVerify> getScoreReturnVerifyInstances() {
		// These two getters return their own interface types instead of ISrcScore, so callers use
		// them without a cast.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreReturnVerify.class.getSimpleName(), null);
	}
	
	/**
	 * 获取评审结果回退处理
	 * @return
	 */
	public static List<ISrcScoreReturnHandle> getScoreReturnHandleInstances() {
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcScoreReturnHandle.class.getSimpleName(), null);
	}

}
