/*
 * Restricts matching schemes to those whose project base-data field equals the context project's
 * key, returned in the map shape built by getQFilterMap.
 */
package kd.scm.src.common.patternfilter;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * 匹配方案-项目
 */
public class PatternFilterProject implements IPatternFilter{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(PatternFilterContext context) {
		// 匹配方案过滤条件：项目
		QFilter qfilter = ExtFilterUtils.getBaseDataFilter("project",
		    SrmCommonUtil.getPkValue(context.getProjectObj()));
		return getQFilterMap(qfilter, null);
	}
}
