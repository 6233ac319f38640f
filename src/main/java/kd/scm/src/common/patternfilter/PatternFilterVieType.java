/*
 * Builds a query filter from a rule's vietype value, used only when the context's project has the
 * VIE or ELECTRONIC_AUCTION source type, compared by the source type's number. getQFilter returns
 * null, meaning no filtering, when the rule, the vietype value, the project or its source type is
 * missing or blank, or when the type matches neither value. Otherwise it wraps a string filter on
 * vietype with the interface's getQFilterMap helper.
 */
package kd.scm.src.common.patternfilter;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * 竞价方式过滤器
 *
 */
public class PatternFilterVieType implements IPatternFilter{

	private static final long serialVersionUID = 1L;

	/**
	 * 根据规则的竞价方式返回过滤条件
	 *
	 */
	@Override
	public Map<String, Object> getQFilter(PatternFilterContext context) {

		DynamicObject ruleObj = context.getRuleObj();

		if (Objects.isNull(ruleObj)) {
			return null;
		}

		String vietype = ruleObj.getString("vietype");

		if (StringUtils.isBlank(vietype)) {
			return null;
		}

		// 仅竞价和电子拍卖类型的项目按竞价方式过滤，否则不过滤数据
		DynamicObject projectObj = context.getProjectObj();
		if (projectObj == null) {
			return null;
		}
		DynamicObject sourceTypeObj = projectObj.getDynamicObject("sourcetype");
		if (sourceTypeObj == null) {
			return null;
		}
		String sourceType = sourceTypeObj.getString("number");
		if (!SourceTypeEnums.VIE.getValue().equals(sourceType)
				&& !SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType) ) {
			return null;
		}

		QFilter qfilter = ExtFilterUtils.getStringFilter("vietype", vietype);
		return getQFilterMap(qfilter, null);
	}

}
