/*
 * Scores an index by matching the context's fetched value against the index's scoring rule entries
 * and taking the item score of the first matching entry. It runs only when no earlier step has
 * auto-scored, and does nothing without a value, an index or rule entries.
 */
package kd.scm.src.common.score.autoscore;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.src.common.score.SrcScoreContext;

/*
 * 根据评分标准部分计算分值
 */
public class SrcAutoScoreByRule implements ISrcAutoScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		if(!context.isAutoScored()) {
			calcScoreByRule(context);
		}
	}

	protected void calcScoreByRule(SrcScoreContext context) {
		if(null == context.getTxtValue() && null == context.getNumValue()) {
			return;
		}
		if(context.getIndexObj() == null) {
			return;
		}
			
		// 获取评分标准分录集合
		DynamicObjectCollection scoreRules = context.getIndexObj().getDynamicObjectCollection(
				"entryentity");
		// 无分录，不处理
		if (null == scoreRules || scoreRules.size() == 0) {
			return;
		}
		// Entries keep their stored order, so when ranges overlap the earliest entry wins.
		List<DynamicObject> ruleList = scoreRules.stream().filter(ruleObj -> scoreRuleFilter(context, ruleObj)).collect(Collectors.toList());
		// 规则范围过滤，取第一条符合条件的规则分值
		if(ruleList != null && ruleList.size() > 0) {
			context.setScore(ruleList.get(0).getBigDecimal("itemscore"));
			context.setAutoScored(true);
		}
	}
	
	/*
	 * 规则范围过滤
	 */
	public boolean scoreRuleFilter(SrcScoreContext context, DynamicObject ruleObj) {
		String property = context.getIndexObj().getString("property");
		// Any non-null property other than "2" is treated as numeric; a null property falls
		// through to the text branch.
		if (property != null &&  !"2".equals(property)) {
			// 数值型：取值在 [valuefrom, valueto) 范围内
			if (null == context.getNumValue()) {
				return false;

			} else {
				// Lower bound inclusive, upper exclusive: a value of 5 matches a rule from 5 to 10
				// but not one from 0 to 5.
				return ruleObj.getBigDecimal("valuefrom").compareTo(context.getNumValue()) <= 0
						&& ruleObj.getBigDecimal("valueto").compareTo(context.getNumValue()) > 0;
			}
		} else {
			if (null == context.getTxtValue()) {
				return false;
			} else {
				// The text must equal the rule's item value exactly, case included; a blank text
				// never matches, even a blank item value.
				return ruleObj.getString("itemvalue").equals(context.getTxtValue())
						&& !StringUtils.isBlank(context.getTxtValue());
			}
		}
	}

}
