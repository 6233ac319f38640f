/*
 * Runs one component copy as a fixed sequence over a shared ExtPluginContext. process resolves the
 * source and target component objects through extension plugins and then asks isNeedCopyComp
 * whether to go on. It then gathers excluded fields, copies head data and then entry data, and
 * saves the target component only if the context's success flag is still set. Each default step
 * calls an extension plugin keyed by a helper class's simple name and then a hook, so implementing
 * classes shape the copy by editing the excluded-field set, the entry-key list or the after-copy
 * hooks.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompCopyEntryData;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompCopyHeadData;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompGetExcludedFields;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompGetSourceCompObj;
import kd.scm.src.common.copycompdata.comm.SrcCopyCompGetTargetCompObj;

public interface ISrcCopyCompData extends IExtPluginHandler {

	/**
	 * 执行入口
	 */
	@Override
	default void process(ExtPluginContext pluginContext) {
		// Starts from success so that only a later step can veto the copy or the save.
		pluginContext.setSucced(true);

		// 获取源组件
		this.getSourceCompObj(pluginContext);

		// 获取目标组件
		this.getTargetCompObj(pluginContext);

		// 验证是否需要复制
		this.isNeedCopyComp(pluginContext);
		// A false flag here ends the run before any field is copied and before anything is saved.
		if (!pluginContext.isSucced()) {
			return;
		}

		// 获取排除字段
		this.getExcludedFields(pluginContext);

		// 复制组件主数据
		this.copyCompHeadData(pluginContext);

		// 复制组件分录数据
		this.copyCompEntryData(pluginContext);

		// 保存目标组件数据
		if (pluginContext.isSucced()) {
			// Any step after the check may clear the flag, and then the copied target data is left
			// unsaved.
			PdsCommonUtils.saveDynamicObjects(pluginContext.getTargetCompObj());
		}
	}

	/**
	 * 获取源组件对象，子单据须继承
	 * 
	 * @param pluginContext 上下文
	 */
	default void getSourceCompObj(ExtPluginContext pluginContext) {
		ExtPluginFactory.executeExtplugin(SrcCopyCompGetSourceCompObj.class.getSimpleName(), pluginContext, false);
	}

	/**
	 * 获取目标组件对象，子单据须继承
	 * 
	 * @param pluginContext 上下文
	 */
	default void getTargetCompObj(ExtPluginContext pluginContext) {
		ExtPluginFactory.executeExtplugin(SrcCopyCompGetTargetCompObj.class.getSimpleName(), pluginContext, false);
	}

	/**
	 * 是否需要复制组件，子单据可以重写
	 * 
	 * @param pluginContext 上下文
	 */
	default void isNeedCopyComp(ExtPluginContext pluginContext) {
		// The default decision looks only at the source component: with none there is nothing to
		// copy, and a found one sets the flag back to true whatever the lookup steps left.
		if (null == pluginContext.getSourceCompObj()) {
			pluginContext.setSucced(false);
		} else {
			pluginContext.setSucced(true);
		}
	}

	/**
	 * 获取排除字段，子单据可以重写

	 *
	 * @param pluginContext
	 */
	default void getExcludedFields(ExtPluginContext pluginContext) {
		ExtPluginFactory.executeExtplugin(SrcCopyCompGetExcludedFields.class.getSimpleName(), pluginContext, false);
		// The hook runs after the plugin has filled the context's excluded-field set, so
		// implementations can add names and also take plugin-supplied ones back out.
		this.addOrRemoveExcludedFields(pluginContext.getExcludedFields());
	}

	/**
	 * 可在获取排除字段后对取值进行处理，子单据重写
	 * 
	 * @param excludedFields
	 */
	void addOrRemoveExcludedFields(Set<String> excludedFields);

	/**
	 * 复制组件主数据，子单据可以重写
	 * 
	 */
	default void copyCompHeadData(ExtPluginContext pluginContext) {
		ExtPluginFactory.executeExtplugin(SrcCopyCompCopyHeadData.class.getSimpleName(), pluginContext, false);
		this.processSpecialDataHead(pluginContext);
	}

	/**
	 * 对于组件有特殊处理部分，子单据重写
	 * 
	 * @param pluginContext
	 */
	default void processSpecialDataHead(ExtPluginContext pluginContext) {
		// This runs after the head-copy plugin, so in this default the target component's parentid
		// ends up as the target bill's primary key whatever was copied. An override of this method
		// must set parentid itself and call afterCopyProcessHead if that hook is wanted.
		pluginContext.getTargetCompObj().set("parentid", pluginContext.getTargetObj().getPkValue());
		this.afterCopyProcessHead(pluginContext);
	}

	/**
	 * 对于组件有特殊处理部分，子单据重写
	 * 
	 * @param pluginContext
	 */
	void afterCopyProcessHead(ExtPluginContext pluginContext);

	/**
	 * 复制组件分录数据，子单据可以重写
	 * 
	 * @param pluginContext 上下文
	 */
	default void copyCompEntryData(ExtPluginContext pluginContext) {
		// 获取作用实体
		this.getEntryKeys(pluginContext);

		// 复制分录数据
		ExtPluginFactory.executeExtplugin(SrcCopyCompCopyEntryData.class.getSimpleName(), pluginContext, false);

		// 处理特殊情况
		this.processSpecialDataEntry(pluginContext);
	}

	/**
	 * 获取作用实体，子单据可以重写
	 * 
	 * @param pluginContext 上下文
	 */
	default void getEntryKeys(ExtPluginContext pluginContext) {
		// 获取所有分录标识
		List<String> entryKeyList = PdsMetadataUtil.getEntryKey(pluginContext.getCurrentCompKey());

		// 排除子分录
		entryKeyList.remove("subentryentity");

		// 对于作用分录可以在组件中进行处理
		this.addOrRemoveEntryKeys(entryKeyList);

		// 返回实体标识
		pluginContext.setEntryKeys(entryKeyList);
	}

	/**
	 * 获取到作用实体后处理，子单据重写
	 * 
	 * @param entryKeyList 作用实体
	 */
	void addOrRemoveEntryKeys(List<String> entryKeyList);

	/**
	 * 复制分录后特殊处理，子单据可以重写
	 * 
	 * @param pluginContext 上下文
	 */
	default void processSpecialDataEntry(ExtPluginContext pluginContext) {
		this.afterCopyProcessEntry(pluginContext);
	}

	/**
	 * 复制分录后特殊处理，子单据重写
	 * 
	 * @param pluginContext 上下文
	 */
	void afterCopyProcessEntry(ExtPluginContext pluginContext);
}
