/*
 * Limits scheme sum types by the project's manage type: the manage type selects a set of allowed
 * sumtype values, and the filter keeps schemes whose sumtype is in that set.
 */
package kd.scm.src.common.patternfilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * 匹配方案-汇总类型
 */
public class PatternFilterSumType implements IPatternFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getQFilter(PatternFilterContext context) {
        // 根据项目管理类型确定可用的汇总类型
        DynamicObject projectObj = context.getProjectObj();
        // A missing project or blank manage type returns null, adding no condition.
        if (projectObj == null) {
            return null;
        }
        // 管理类型
        String managetype = projectObj.getString("managetype");
        if (StringUtils.isBlank(managetype)) {
            return null;
        }
        // 汇总类型
        Set<String> sumtypeSet = new HashSet<>(3);

        // For example, manage type 2 yields sumtype in {2, 3}.
        switch (managetype) {
            // 管理类型=采购项目，汇总类型：标、包、明细表
            case "1":
                sumtypeSet.add("1");
                sumtypeSet.add("2");
                sumtypeSet.add("3");
                break;
            // 管理类型=分包项目，汇总类型：包、明细表
            case "2":
                sumtypeSet.add("2");
                sumtypeSet.add("3");
                break;
            // 管理类型=明细表，汇总类型：明细表
            case "3":
                sumtypeSet.add("3");
                break;
            // An unrecognized manage type leaves the set empty, and that empty set is still passed
            // to the filter builder.
            default:
                break;
        }

        QFilter qfilter = ExtFilterUtils.getStringFilter("sumtype", sumtypeSet);
        return getQFilterMap(qfilter, null);
    }
}
