/*
 * Runs a scoring-task push for one bid-opening operation and reports the outcome as a map with
 * "succed" and "message" keys. It builds a score-task context from the opening context and the
 * bill, then calls the facade stages in order: initialise, generate, save, automatic scoring and
 * scorer status update, with a message sent for centralised scoring. Later stages run only while
 * the context's success flag is still true, so a failure stops the chain and its message is
 * returned.
 */
package kd.scm.src.common.score;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.score.push.SrcScoreTaskFacade;

/**
 * 功能:外层调用推送打分任务方法
 */
public class SrcScoreTaskPush implements Serializable {
	
	private static final long serialVersionUID = -1244549210184643012L;

	/**
	 * 推送打分任务
	 */
	public Map<String, Object> pushScoreTask(SrcBidOpenContext openContext, DynamicObject billObj) {
		// Preset to false so that the early return after a failed initialisation reports failure.
		Map<String, Object> resultMap = new HashMap<>(2);
		resultMap.put("succed", false);
		// The context is obtained through ExtPluginFactory by the class's simple and full name
		// rather than constructed directly, and the cast expects the returned object to be a
		// SrcScoreTaskContext.
		SrcScoreTaskContext context = (SrcScoreTaskContext) ExtPluginFactory.getInstance().getExtPluginInstance(
			SrcScoreTaskContext.class.getSimpleName(), SrcScoreTaskContext.class.getName());
		context.setBillObj(billObj);
		context.setView(openContext.getView());
		context.setOperation(openContext.getOperation());
		context.setOperateKey(openContext.getOperateKey());
		context.setSelectedRowDatas(openContext.getSelectedRowDatas());
		// 初始化参数
		SrcScoreTaskFacade.initContext(context);
		if (!context.isSucced()) {
			resultMap.put("message", context.getMessage());
			return resultMap;
		}
		// 生成评分任务
		SrcScoreTaskFacade.pushScoreTask(context);
		if (context.isSucced()) {
			// 保存评分任务
			SrcScoreTaskFacade.saveScoreTask(context);
			// 处理系统自动评分
			if (context.isSucced()) {
				// These two run back to back without rechecking the success flag between them.
				SrcScoreTaskFacade.autoScoreHandle(context);
				// 更新评委任务状态
				SrcScoreTaskFacade.updateScorerTaskStatus(context);

				// 集中评标发送消息
				if ("1".equals(context.getScoreType())) {
					// The bill type passed here is derived from the view's entity by getBillType.
					SrcScoreFacade.sendScoreTaskMessage(context.getBillObj(), getBillType(openContext.getView()), openContext.getOperation());// 获取单据类型
				}
			}
		}
		resultMap.put("succed", context.isSucced());
		resultMap.put("message", context.getMessage());
		return resultMap;
	}

	private String getBillType(IFormView view) {
		// A null view, or any entity other than the three checked below, falls back to this
		// default.
		String billType = "src_scorertask"; // 专家评标
		if (Objects.isNull(view)) {
			return billType;
		}
		String entityId = view.getEntityId();
		if (Objects.equals(entityId, "src_aptitudeaudit")) {
			// 资格审查
			billType = "src_aptitudeaudit";
		} else if (Objects.equals(entityId, "src_aptitudeaudit2")) {
			// 资格复审
			billType = "src_aptitudeaudit2";
		} else if (Objects.equals(entityId, "src_expertevaluate")) {
			// 专家评价
			billType = "src_expertevaluate";
		}
		return billType;
	}

}
