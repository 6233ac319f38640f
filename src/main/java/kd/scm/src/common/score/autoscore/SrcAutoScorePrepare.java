/*
 * Before auto-scoring, loads the index and its value plugin into the context and runs the plugin
 * to fetch a value, unless the context already holds a non-blank text value or a positive numeric
 * value.
 */
package kd.scm.src.common.score.autoscore;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;

/*
 * 自动评分准备
 */
public class SrcAutoScorePrepare implements ISrcAutoScore {

	@Override
	public void process(SrcScoreContext context) {
		prepareScoreData(context);
	}

	protected void prepareScoreData(SrcScoreContext context) {
		// A zero or negative value counts as missing, so fetching still runs; the numeric value
		// must be non-null for this comparison.
		if(StringUtils.isNotBlank(context.getTxtValue()) || context.getValue().compareTo(BigDecimal.ZERO) > 0) {
			return;
		}
		
		// 把索引对象加入上下文中
		SrcScoreHelper.getIndexObj(context);
		// 获取指标取值插件
		 SrcScoreHelper.getIndexPlugin(context);
		 
		 // Without a plugin for the index nothing is fetched and the context's values stay as they
		 // were.
		 if(context.getIndexPlugin() != null) {
			 // 执行指标自动取值
			 context.getIndexPlugin().process(context);
		 }
	}

}
