/*
 * Checks assessment rows after ranking and reports problems through the global context. If every
 * business amount is zero, the rows are cleared, a message is set and the run is marked as failed.
 * Otherwise, rows that share a package, an item and a business score are compared. Any pair with
 * different amounts sets a warning message but does not fail the run. Manual scoring, business
 * scoring and the two scheme-award source types skip the check entirely.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.src.common.calc.ISrcCalculate;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 排名计算结果校验
 *
 */
public class SrcRankResultVerify implements ISrcCalculate {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        // 手工评分、商务评分及方案授标不校验
        if(context.isManualScore()||context.isBizScore()
                ||context.getSourcetype().equals(SourceTypeEnums.SCHEME_AWARD.getValue())
                ||context.getSourcetype().equals(SourceTypeEnums.SCHEME_AWARD2.getValue())){
            return;
        }
        veryfyAssessResult(context);
    }

    /**
     * 计算结果校验
     *
     * @param context
     */
    private void veryfyAssessResult(SrcCalcContext context) {
        List<DynamicObject> rows = context.getAllAssessList();
        if (rows.size() == 0) {
            return;
        }
        // 商务价格全部为0
        if (rows.stream().allMatch(e -> e.getBigDecimal("bizamount").compareTo(BigDecimal.ZERO) == 0)) {
            // Clearing the list means any later step reading the assessment list sees it empty.
            context.setAllAssessList(Collections.emptyList());
            context.getGlobalContext().setMessage(ResManager.loadKDString("评标结果的商务价格全部为0，请检查：1）推荐方案的商务价格的取值来源是否正确；2）采购清单F7是否有该字段；3）采购清单该字段是否有值；4）这三个地方的字段名和标识是否一致。",
                    "SrcRankResultVerify_1", "scm-src-common",new Object[0]));
            context.getGlobalContext().setSucced(false);
            return;
        }
        // 先按标段、标的分组，再按商务得分分组
        Map<String, List<DynamicObject>> assessMap = rows.stream().filter(e ->e.getBigDecimal("bizamount").compareTo(BigDecimal.ZERO) > 0
                && e.getBigDecimal("bizscore").compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.groupingBy(e -> e.getString("package_id") + '_' + e.getString("purlistid0")));
        // The filter above keeps only rows with a positive amount and a positive business score,
        // grouped by key package_id + '_' + purlistid0, e.g. "101_5". Nothing is checked when no
        // row qualifies.
        if (assessMap.size() == 0) {
            return;
        }
        for (Map.Entry<String, List<DynamicObject>> entry : assessMap.entrySet()) {
            // A package/item group with a single row has nothing to compare against.
            if (entry.getValue().size() < 2) {
                continue;
            }
            // Within one package and item, rows are grouped by the string form of their business
            // score; equal scores are expected to come from equal amounts.
            Map<String, List<DynamicObject>> valueMap = entry.getValue().stream()
                    .collect(Collectors.groupingBy(e -> e.getString("bizscore")));
            for (Map.Entry<String, List<DynamicObject>> value : valueMap.entrySet()) {
                if (value.getValue().size() < 2) {
                    continue;
                }
                // Every pair in a group is compared. The first mismatch sets the message and ends
                // the whole check, so at most one message is reported, and success is left
                // unchanged.
                for (int i = 0; i < value.getValue().size() - 1; i++) {
                    for (int j = i + 1; j < value.getValue().size(); j++) {
                        if (value.getValue().get(i).getBigDecimal("bizamount")
                                .compareTo(value.getValue().get(j).getBigDecimal("bizamount")) != 0) {
                            context.getGlobalContext().setMessage(ResManager.loadKDString("评标结果出现商务得分相同，但商务价格不相同的情况，请确认计算结果，或重新进行综合计算。",
                                    "SrcRankResultVerify_4", "scm-src-common",new Object[0]));
                            return;
                        }
                    }
                }
            }
        }
    }
}
