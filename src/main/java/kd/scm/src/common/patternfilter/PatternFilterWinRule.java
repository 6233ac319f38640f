/*
 * Turns a rule's winrule reference into a base-data filter on the winrule field. The rule comes
 * from the context. A missing rule, a winrule key of 0, or the single excluded fixed id all return
 * null, which means no filtering.
 */
package kd.scm.src.common.patternfilter;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * 成交规则过滤器
 *
 */
public class PatternFilterWinRule implements IPatternFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * 根据规则的成交规则返回过滤条件
	 */
	@Override
	public Map<String, Object> getQFilter(PatternFilterContext context) {
		
		DynamicObject ruleObj = context.getRuleObj();
		
		if (Objects.isNull(ruleObj)) {
			return null;
		}
		
		// 获取规则头的成交规则
		DynamicObject winRuleObj = null;
		winRuleObj = ruleObj.getDynamicObject("winrule");

		long winRuleId = SrmCommonUtil.getPkValue(winRuleObj);

		// 未设置成交规则或为该固定成交规则时不过滤
		if (0L == winRuleId || 772431906900836352L == winRuleId) {
			return null;
		}

		// 按成交规则过滤
		QFilter qfilter = ExtFilterUtils.getBaseDataFilter("winrule", winRuleId);

		return getQFilterMap(qfilter, null);
	}

}
