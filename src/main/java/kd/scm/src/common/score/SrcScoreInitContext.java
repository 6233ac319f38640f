/*
 * Builds the scoring context for a form view: gets the context from SrcScoreFactory, attaches the
 * view, sets the evaluate flag from the view's entity, and loads the list of score task statuses.
 */
package kd.scm.src.common.score;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 评审打分初始化
 *
 */
public class SrcScoreInitContext implements ISrcScoreInitContext {

	private static final long serialVersionUID = 1L;

	/**
	 * 创建评审上下文
	 */
	@Override
	public SrcScoreContext createScoreContext(IFormView view) {
		SrcScoreContext context = SrcScoreFactory.getContextInstance();
		context.setView(view);
		if(null != context.getView())
			context.setEvaluate(SrcScoreFacade.isEvaluateScore(context.getView().getEntityId()));
		String scoretaskStatus = PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "scoretask"),",B,C,");
		// Splitting ",B,C," yields "", "B" and "C"; empty entries are filtered out, giving ["B",
		// "C"].
		List<String> scoretaskList = Arrays.stream(scoretaskStatus.split(",")).filter(StringUtils::isNotEmpty)
		.collect(Collectors.toList());
		context.setScoreTaskStatus(scoretaskList);
		return context;
	}

}
