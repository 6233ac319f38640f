/*
 * Folds the per-expert rows of one scoring index into index-level results on the handle context.
 * The rows are sorted by scorer score, and a configured number of the lowest and highest positions
 * is trimmed. The scored rows left in the window are averaged, and each row is marked valid, too
 * low or too high. The smallest veto code among scored rows is kept. The participation flags are
 * then written back to the context.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * The plugin takes the handle context from the score context and works on it in place.
 */
public class SrcScorehandleScorer implements ISrcScoreCommitScore {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreContext context) {
        handleScorerStatus(context.getHandleContext());
    }

    protected void handleScorerStatus(SrcScoreHandleContext context) {
        // 专家参评
        boolean partScored = context.isPartScored();
        // 全部专家参评
        boolean allScored = context.isAllScored();
        // 是否评完分
        boolean indexScored = context.isIndexScored();
        // 专家评分
        BigDecimal indexManScore = context.getIndexManScore();
        // 专家否决标志
        String indexVeto = context.getIndexVeto();
        DynamicObjectCollection subRows = context.getIndexObj().getDynamicObjectCollection("subentry");
        int scorerCount = 0;
        // 按照评分从小到大排列
        List<DynamicObject> subRowsList =
                subRows.stream().sorted(Comparator.comparing(e -> e.getBigDecimal("scorerscore")))
                        .collect(Collectors.toList());
        // 评分专家数
        int expertCount = context.getExpertCount();
        // 去掉最大值数量
        int maxValueNum = context.getMaxValueNum();
        // 去掉最小值数量
        int minValueNum = context.getMinValueNum();
        // Trimming is switched off when fewer rows exist than the expected expert count. For
        // example, with an expert count of 5 and 4 rows, no row is dropped as too high or too low.
        if (expertCount > 0) {
            if (subRowsList.size() < expertCount) {
                maxValueNum = 0;
                minValueNum = 0;
            }
        }
        // Unscored rows still hold sorted positions, so they take up places in the trim window
        // even though they never add to the score.
        for (int i = 0; i < subRowsList.size(); i++) {
            DynamicObject subRow = subRowsList.get(i);
            if (subRow.getBoolean("scorerscored")) {
                // For example, with 5 rows, minValueNum 1 and maxValueNum 1, positions 1 to 3 are
                // valid, position 0 is marked "2" and position 4 is marked "3".
                if (i >= minValueNum && i < (subRowsList.size() - maxValueNum)) {
                    // The sum starts from the context's current index score, not from zero.
                    indexManScore = indexManScore.add(subRow.getBigDecimal("scorerscore"));
                    scorerCount++;
                    // 有效
                    subRow.set("invalid", "0");
                } else if (i < minValueNum) {
                    // 偏低
                    subRow.set("invalid", "2");
                } else {
                    // 偏高
                    subRow.set("invalid", "3");
                }

                // The codes are compared as strings, so the smallest one wins. indexVeto must be
                // non-null here, or compareTo throws.
                String subVeto = subRow.getString("scorerveto");
                // 专家否决标志 0：否决，9：未否决
                if (subVeto != null && subVeto.compareTo(indexVeto) < 0) {
                    indexVeto = subVeto;
                }
                // Any single scored row sets partScored. Any unscored row clears indexScored and
                // allScored. This loop never sets them back to true, so the starting values come
                // from the context.
                partScored = true;
            } else {
                indexScored = false;
                allScored = false;
            }
        }
        // For example, a sum of 17 over 3 valid rows gives 5.666667 at six decimals with half-even
        // rounding. When no row is valid, the context keeps its earlier score and its valid expert
        // count.
        if (scorerCount > 0) {
            context.setIndexManScore(indexManScore.divide(BigDecimal.valueOf(scorerCount), 6, RoundingMode.HALF_EVEN));
            context.setValidExpertCount(scorerCount);
        }
        context.setIndexVeto(indexVeto);
        context.setPartScored(partScored);
        context.setIndexScored(indexScored);
        context.setAllScored(allScored);
    }

}
