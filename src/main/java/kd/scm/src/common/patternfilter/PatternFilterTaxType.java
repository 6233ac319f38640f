/*
 * Removes price fields that do not match the project's tax type from the scheme list, but only for
 * VIE or electronic-auction projects that have a rule object. getTaxType reads the tax type from
 * the cached project base page or the parent view. getExcludeTypeSet picks the opposite group of
 * fields, and getQFilter turns it into a valuefield not-in condition.
 */
package kd.scm.src.common.patternfilter;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcAppCache;

/**
 * 匹配方案-按含税类型排除价格字段
 */
public class PatternFilterTaxType implements IPatternFilter {

    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(PatternFilterTaxType.class);

    @Override
    public Map<String, Object> getQFilter(PatternFilterContext context) {
        if (!isVieOrE_Auction(context)) {
            return null;
        }

        DynamicObject ruleObj = context.getRuleObj();
        if (Objects.isNull(ruleObj)) {
            return null;
        }

        // A null tax type, from a blank value or a failed lookup, adds no condition.
        String taxType = getTaxType(context);
        if (null == taxType) {
            return null;
        }

        Set<String> excludeTypeSet = getExcludeTypeSet(taxType);

        // For example, tax type 2 gives valuefield not in taxprice, taxamount, pkgtaxamount,
        // loctaxprice and loctaxamount, while tax type 1 excludes the five untaxed fields instead.
        QFilter qfilter = new QFilter("valuefield", "not in", excludeTypeSet);
        return getQFilterMap(qfilter, null);
    }

    public String getTaxType(PatternFilterContext context) {
        String taxType = null;
        // The cached src_project_base object is read first; the parent view's data entity is used
        // only when the cache returns nothing.
        DynamicObject baseObj = SrcAppCache.getOtherCompObjByCache(context.getView(), null,
            "src_project_base");
        if (null != baseObj) {
            taxType = baseObj.getString("taxtype");
        } else {
            // 缓存中无项目基本信息时，从父页面数据中获取
            try {
                taxType = context.getView().getParentView().getModel().getDataEntity()
                    .getString("taxtype");
            } catch (Exception e) {
                // Any failure in the parent lookup, for example a null parent view, is logged and
                // leaves the tax type null.
                log.error("###get pro exception:" + e.getMessage());
            }
        }

        if (StringUtils.isBlank(taxType)) {
            return null;
        }
        return taxType;
    }

    public Set<String> getExcludeTypeSet(String taxType) {
        Set<String> excludeTypeSet = null;
        // 含税类型为2时排除含税字段，否则排除不含税字段
        if ("2".equals(taxType)) {
            excludeTypeSet =
                PdsCommonUtils
                    .buildSet(new String[] {"taxprice", "taxamount", "pkgtaxamount", "loctaxprice", "loctaxamount"});
        } else {
            excludeTypeSet = PdsCommonUtils.buildSet(new String[] {"price", "amount", "pkgamount", "locprice", "locamount"});
        }
        return excludeTypeSet;
    }

    // 寻源方式是否为VIE或电子竞价
    private boolean isVieOrE_Auction(PatternFilterContext context) {
        DynamicObject projectObj = context.getProjectObj();
        if (projectObj == null) {
            return false;
        }
        DynamicObject sourceTypeObj = projectObj.getDynamicObject("sourcetype");
        if (sourceTypeObj == null) {
            return false;
        }
        String sourceType = sourceTypeObj.getString("number");
        // Any other source type number returns false, so the whole filter is skipped.
        if (!SourceTypeEnums.VIE.getValue().equals(sourceType)
            && !SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType)) {
            return false;
        }
        return true;
    }
}
