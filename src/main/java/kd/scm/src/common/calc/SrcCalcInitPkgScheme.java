/*
 * Prepares the context for a scoring calculation. It loads the compare configuration, and when
 * that configuration's three base-type ratios do not add up to 100 it rebuilds them from the
 * bid-open scheme rows and saves them. It then fills the package-to-scheme map and the current
 * package scheme. It also reads the list of ratios to display from a parameter, falls back to the
 * configured scheme when none is set, and stores the rank presentation type. The steps in process
 * must stay in this order, because resetBaseTypeRatio puts on the context the compare
 * configuration that every later step reads.
 */
package kd.scm.src.common.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcCalcInitPkgScheme implements ISrcCalculate {

    private static final long serialVersionUID = 1L;


    @Override
    public void process(SrcCalcContext context) {
        context.setManageType(context.getProjectObj().getString("managetype"));//设置管理类型
        // This must run first: it sets compareCfgObj and the by-project flag on the context, and
        // getPackageSchemeMap and the scheme fallback below both read them.
        resetBaseTypeRatio(context);//重置技术类 业务类等的权重1 2 3
        /**
         * key:id
         * <br>当id == billid  ispkgscheme == false
         * <br>当id == packageid  ispkgscheme == true
         */
        getPackageSchemeMap(context);//初始化 包分别对应的评估方式
        setPackageScheme(context);//默认选取第一个方案

        Object ratioResultObj = ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");
        String ratioResults = (String) ratioResultObj;
        // The parameter is a comma-separated list, and empty pieces are dropped, so "1,,3," gives
        // ["1", "3"].
        List<String> ratioResultSet = Arrays.stream(ratioResults.split(","))
                .filter(StringUtils::isNotEmpty).collect(Collectors.toList());//获得显示的权重问题
        context.setRatioResultSet(ratioResultSet);

        // The scheme is only filled when none was set; a scheme value that is not a DynamicObject
        // leaves it null.
        if (null == context.getSchemeObj() && null != context.getCompareCfgObj()) {//未设置方案时取报价评审方案配置中选择的方案
            Object schemeObj = context.getCompareCfgObj().get("scheme");
            if (schemeObj instanceof DynamicObject) {
                context.setSchemeObj((DynamicObject) schemeObj);
            }
        }
        //设置排名展示方式
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("srctype"));
        // Reads the presentRankType extension parameter of the project's source flow, with "1" as
        // the default.
        String presentRankType = PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "presentRankType", "1", SrmCommonUtil.getPkValue(context.getProjectObj())), "1");
        context.setPresentRankType(presentRankType);
    }

    protected void resetBaseTypeRatio(SrcCalcContext context) {

        DynamicObject compareCfgObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_compare_config");
        context.setCompareCfgObj(compareCfgObj);
        context.setByProject(compareCfgObj.getBoolean("isbyproject"));
        BigDecimal ratio_tec = compareCfgObj.getBigDecimal("ratio_tec");
        BigDecimal ratio_biz = compareCfgObj.getBigDecimal("ratio_biz");
        BigDecimal ratio_oth = compareCfgObj.getBigDecimal("ratio_oth");

        // Ratios that already sum to exactly 100 are kept as they are; compareTo ignores scale, so
        // 60.00 + 30 + 10 passes.
        if (ratio_tec.add(ratio_biz).add(ratio_oth).compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 0) {

            return;
        }
        DynamicObject bidOpenCfgObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_bidopen_config");

        //方案不能为空
        DynamicObjectCollection rows = bidOpenCfgObj.getDynamicObjectCollection("entryentity");
        // With no bid-open scheme rows there is nothing to derive the ratios from, so the stored
        // configuration is left unchanged.
        if (rows.size() == 0) {

            return;
        }

        String scoremethod = bidOpenCfgObj.getString("scoremethod");
        Map<String, BigDecimal> basetypeMap = new HashMap<>(4);
        basetypeMap.put("1", BigDecimal.ZERO);
        basetypeMap.put("2", BigDecimal.ZERO);
        basetypeMap.put("3", BigDecimal.ZERO);
        Map<Long, DynamicObject> schemeMap = new HashMap<>(4);
        BigDecimal sumWeight = BigDecimal.ZERO;
        /**
         * 方案指标配置基础类型 技术分 业务分 预留分占 权重百分比 x% + y% + z% == 100
         * <p>
         * 即: r1 + r2 + r3 == 1
         */
        for (DynamicObject row : rows) {

            // Row weights are percentages: dividing by 100 turns 60 into 0.6, and sumWeight
            // collects them for the final division.
            BigDecimal weight = row.getBigDecimal("weight").divide(BigDecimal.TEN.multiply(BigDecimal.TEN));

            sumWeight = sumWeight.add(weight);

            long schemeId = row.getLong("scheme.id");
            // Each scheme is loaded once and reused for later rows that name the same scheme.
            DynamicObject schemeObj = schemeMap.get(schemeId);
            if (null == schemeObj) {

                schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "src_scheme");
                schemeMap.put(schemeId, schemeObj);
            }
            DynamicObjectCollection indexRows = schemeObj.getDynamicObjectCollection("entryentity");
            // Index rows are grouped by the base type of their index type, giving one score sum
            // per base type key such as "1", "2" or "3".
            Map<String, List<DynamicObject>> entryMap = indexRows.stream().collect(Collectors.groupingBy(e -> e.getString("indextype" + "" + "" + ".basetype")));

            for (Map.Entry<String, List<DynamicObject>> entry : entryMap.entrySet()) {

                BigDecimal sumScore = BigDecimal.ZERO;
                for (DynamicObject obj : entry.getValue()) {

                    sumScore = sumScore.add(obj.getBigDecimal("score"));
                }

                // Under score method "3" the sums of every scheme are added without weights;
                // otherwise each scheme's sum is scaled by its row weight.
                if ("3".equals(scoremethod)) {

                    basetypeMap.put(entry.getKey(), basetypeMap.get(entry.getKey()).add(sumScore));
                    continue;
                }

                // Example: rows weighted 60 and 40 whose schemes have technical sums 70 and 50
                // give 70 × 0.6 + 50 × 0.4 = 62 for base type "1".
                basetypeMap.put(entry.getKey(), basetypeMap.get(entry.getKey()).add(sumScore.multiply(weight)));
            }
        }

        // A zero total weight becomes 1 so the divisions below cannot divide by zero; in that case
        // the sums are stored undivided.
        if (sumWeight.compareTo(BigDecimal.ZERO) == 0) {
            sumWeight = BigDecimal.ONE;
        }

        // Results keep six decimals, rounding half down; with a total weight of 1.0 the example
        // above stores 62.000000.
        bidOpenCfgObj.set("ratio_tec", basetypeMap.get("1").divide(sumWeight, 6, RoundingMode.HALF_DOWN));
        bidOpenCfgObj.set("ratio_biz", basetypeMap.get("2").divide(sumWeight, 6, RoundingMode.HALF_DOWN));
        bidOpenCfgObj.set("ratio_oth", basetypeMap.get("3").divide(sumWeight, 6, RoundingMode.HALF_DOWN));

        PdsCommonUtils.saveDynamicObjects(bidOpenCfgObj);

        // The compare configuration is loaded again after the save, so the context does not keep
        // the copy it read before the save.
        compareCfgObj = BusinessDataServiceHelper.loadSingle(context.getBillId(), "src_compare_config");
        context.setCompareCfgObj(compareCfgObj);
    }

    /**
     * 初始化 包分别对应的评估方式
     *
     * @param context
     */
    protected void getPackageSchemeMap(SrcCalcContext context) {
        // Keys are the bill id for a single package or the package ids otherwise, and insertion
        // order follows the entry rows.
        Map<String, Long> schemeMap = new LinkedHashMap<>(1);

        if (!context.getCompareCfgObj().getBoolean("ispkgscheme")) {//没有评估方式(单包)
            long schemeId = SrmCommonUtil.getPkValue(context.getCompareCfgObj().getDynamicObject("scheme"));
            if (schemeId > 0) {

                schemeMap.put(String.valueOf(context.getBillId()), schemeId);
            } else {
                // 未配置方案时使用固定的默认方案并保存
                schemeMap.put(String.valueOf(context.getBillId()), 898542570521543680L);
                context.getCompareCfgObj().set("scheme", 898542570521543680L);
                // The default is written back and saved, so the compare configuration names a
                // scheme from then on.
                SaveServiceHelper.save(new DynamicObject[]{context.getCompareCfgObj()});

            }
        } else {//多包

            DynamicObjectCollection rows = context.getCompareCfgObj().getDynamicObjectCollection("entryentity");

            for (DynamicObject row : rows) {

                // A package listed twice keeps the scheme of its later row, since put replaces the
                // earlier value.
                schemeMap.put(row.getString("package.id"), row.getLong("pkgscheme.id"));
            }
        }

        context.setSchemeMap(schemeMap);
    }

    /**
     * 设置选定的当前方案
     *
     * @param context
     */
    protected void setPackageScheme(SrcCalcContext context) {

        context.setPkgSchemeId(SrcCalcHelper.getFirstValue(context.getSchemeMap()));
    }

}
