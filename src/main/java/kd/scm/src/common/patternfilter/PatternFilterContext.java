/*
 * Extends the filter context with the project rule object, which getFilterParameter or the
 * project-id path sets and rule-based pattern filters read.
 */
package kd.scm.src.common.patternfilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 * 
 * description : 匹配方案扩展
 */
public class PatternFilterContext extends ExtFilterContext {

	private DynamicObject ruleObj;  // 规则对象

	public DynamicObject getRuleObj() {
		return ruleObj;
	}

	public void setRuleObj(DynamicObject ruleObj) {
		this.ruleObj = ruleObj;
	}

}
