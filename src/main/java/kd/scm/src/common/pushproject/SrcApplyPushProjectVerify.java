/*
 * Checks which selected sourcing-application details can be pushed to project start and prepares a
 * preview. process first calls SrcPushProjectUtils.applySetDefaultValue, then queries src_detail
 * ids with a filter built from the context. With no match, verifyOk is false and a rejection
 * message is set. Otherwise handleIds shrink to the matching ids, conversion parameters are set,
 * the init step and conversion service run, and the verify message reports the selected,
 * qualifying and resulting bill counts.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsBOTPUtils;

/**
 * <pre>
 * 寻源申请下推项目启动 - 校验下推条件
 * </pre>
 * 
 */

public class SrcApplyPushProjectVerify implements IExtPluginHandler {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	

	@Override
	public void process(ExtPluginContext context) {
		
		SrcPushProjectUtils.applySetDefaultValue(context);
		
		pushVerify(context);
	}

	/**
	 * 获取符合下推条件的记录，并生成提示信息
	 *
	 */
	public void pushVerify(ExtPluginContext context) {
		DynamicObjectCollection rows = getValidRows(context);

		if (null != rows && rows.size() > 0) {
			initContext(context, rows);
		}

	}

	/**
	 * 获取满足过滤条件的数据
	 *
	 * @param context 上下文
	 * @return 项目启动下推可用行对象
	 */
	public DynamicObjectCollection getValidRows(ExtPluginContext context) {
		//执行校验动作，校验不符合下推条件中止运行
		context.setVerifyOk(true);
		
		// verifyOk was set true just before, so the filter is requested with that flag on.
		QFilter qfilter = SrcPushProjectUtils.getApplyQFilter(context);
		
		DynamicObjectCollection rows = QueryServiceHelper.query("src_detail","id",qfilter.toArray());
		if (null == rows || rows.size() == 0) {
			context.setVerifyOk(false);
			context.setVerifyMessage(ResManager.loadKDString(
					"您所选的记录不符合下推条件：寻源申请已审核，且手工下推项目启动，且寻源流程不为空，且未下推，请重新选择。",
					"SrcApplyPushProjectVerify_0", "scm-src-common", new Object[0]));
			return null;
		}
		
		return rows;
	}

	/**
	 * 校验结果已经用于生成项目启动 <br>
	 * 保存过滤后的行对象到上下文
	 * 
	 * @param context
	 *            上下文
	 * @param rows
	 *            过滤行对象集合
	 */
	public void initContext(ExtPluginContext context, DynamicObjectCollection rows) {
		// 获取待下推数量
		int count = context.getHandleIds().size();

		// 转换到目标单据数据，放置到上下文
		Set<Long> handleIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		// The count above was taken from the caller's ids before this replacement; for example, 5
		// selected, 3 matching and 2 target bills give the message numbers 5, 3, 2.
		context.setHandleIds(handleIds);
		SrcPushProjectUtils.applyInitBotpParam(context);
		SrcPushProjectInit init = new SrcPushProjectInit();
		init.process(context);
		// The conversion result read through context.getTargetObjs() supplies the third number of
		// the message.
		PdsBOTPUtils.doConvertService(context);

		context.setVerifyMessage(
				String.format(
						ResManager.loadKDString(
								"您选中%1$s条记录，其中%2$s条符合下推条件，系统将根据寻源流程、业务类型等分单依据，生成%3$s张项目启动单，是否继续？",
								"SrcApplyPushProjectVerify_2", "scm-src-common", new Object[0]),
						count, rows.size(), context.getTargetObjs().size()));
	}

}
