/*
 * Adds a ruleassess match to the scheme filter only when the rule object has a usable ruleassess
 * value and its source type is one of the four bid types. Every other case returns null, so the
 * plugin adds no condition.
 */
package kd.scm.src.common.patternfilter;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * 匹配方案-评标方式
 * 
 * 仅招标类寻源方式按评标方式过滤
 *
 */
public class PatternFilterRuleAssess implements IPatternFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(PatternFilterContext context) {
        DynamicObject ruleObj = context.getRuleObj();
        if (Objects.isNull(ruleObj)) {
            return null;
        }

        String ruleAssess = ruleObj.getString("ruleassess");
        // A blank value or the value 4 disables this filter.
        if (StringUtils.isBlank(ruleAssess) || "4".equals(ruleAssess)) {
            return null;
        }

        DynamicObject sourceTypeObj = ruleObj.getDynamicObject("sourcetype");
        if (sourceTypeObj == null) {
            return null;
        }
        Set<String> sourceTypeSet = PdsCommonUtils.buildSet(new String[] {SourceTypeEnums.BID.getValue(),
            SourceTypeEnums.BID2.getValue(), SourceTypeEnums.BID3.getValue(), SourceTypeEnums.BID4.getValue()});
        // The source type is compared by its number: a BID2 number adds ruleassess equal to the
        // rule's value, while any non-bid number returns null.
        if (sourceTypeSet.contains(sourceTypeObj.getString("number"))) {
            QFilter qfilter = ExtFilterUtils.getStringFilter("ruleassess", ruleAssess);
            return getQFilterMap(qfilter, null);
        }
        return null;
    }

}
