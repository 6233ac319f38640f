/*
 * Restricts schemes to those whose multi-valued sourcetype field holds the project's source type
 * key. It returns null when the project or its source type is missing, so no condition is added.
 */
package kd.scm.src.common.patternfilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * 匹配方案-寻源方式
 * 
 * 1.匹配项目寻源方式对应匹配方案
 *
 */
public class PatternFilterSourceType implements IPatternFilter{

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(PatternFilterContext context) {
		// 寻源方式：取项目的寻源方式作为匹配方案过滤条件
		DynamicObject projectObj = context.getProjectObj();
		if (projectObj == null) {
			return null;
		}
		
		DynamicObject sourceTypeObj = projectObj.getDynamicObject("sourcetype");
		if (sourceTypeObj == null) {
			return null;
		}

		QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("sourcetype",
				SrmCommonUtil.getPkValue(sourceTypeObj));
		return getQFilterMap(qfilter, null);
	}
}
