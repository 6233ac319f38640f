package kd.scm.src.common.patternfilter;

import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 匹配方案-扩展过滤插件
 */
public interface IPatternFilter extends IExtFilterPlugin<PatternFilterContext> {
	
}
