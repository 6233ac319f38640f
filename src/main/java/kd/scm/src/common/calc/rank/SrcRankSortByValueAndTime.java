/*
 * Reorders the context's assessment array in place so that preferred rows come first, then stores
 * it back. A shell sort drives the order, and isLargeThen decides whether one row should precede
 * another. It compares first by the score rule in the scheme's resultranktype, then by business
 * amount, then by the earliest delivery date and the earliest quote time. Those dates come from a
 * map built once from the purchase list rows, keyed by supplier, or by supplier and item when the
 * sum type is "3". Missing dates default to the maximum date and the current time.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 按得分、商务价格及交货日期、报价时间排序
 * 
 *
 */
public class SrcRankSortByValueAndTime implements ISrcRankSorter {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        DynamicObject[] array = sortByValueAndTime(context);
        context.setAssessArray(array);
    }

    protected DynamicObject[] sortByValueAndTime(SrcCalcContext context) {
        DynamicObject[] arrays = context.getAssessArray();
        if (arrays.length == 0) {
            return arrays;
        }
        // These defaults put rows with no delivery date or quote time behind rows that have one on
        // the date tie-breaks, because an earlier date wins.
        Date deliverDate = SrcDateUtils.getMaxDate();
        Date quoteDate = TimeServiceHelper.now();
        Map<String, Date> supQuoteTimeMap = getSupValidTime(context);
        shellSort(context, arrays, deliverDate, quoteDate, supQuoteTimeMap);

        return arrays;
    }

    public void shellSort(SrcCalcContext context, DynamicObject[] arrays, Date deliverDate, Date quoteDate,
                          Map<String, Date> supQuoteTimeMap) {
        DynamicObject temp = null;
        int index = 0;
        // Gaps halve from length/2, e.g. five rows give gaps 2 then 1. The gap-1 pass is an
        // insertion sort that finishes the order. The sort is not stable, so rows isLargeThen
        // cannot tell apart may swap places.
        for (int gap = arrays.length / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < arrays.length; i++) {
                temp = arrays[i];
                // Earlier rows shift up by one gap while the held row should precede them; the
                // first row it should not pass stops the scan.
                for (index = i - gap; index >= 0; index -= gap) {
                    if (isLargeThen(temp, arrays[index], context, arrays, deliverDate, quoteDate, supQuoteTimeMap)) {
                        arrays[index + gap] = arrays[index];
                    } else {
                        break;
                    }

                }
                // When no shift happened, index+gap equals i and the held row is already in place.
                if ((index + gap) != i) {
                    arrays[index + gap] = temp;
                }
            }
        }
    }

    public boolean isLargeThen(DynamicObject obj1, DynamicObject obj2, SrcCalcContext context,
                               DynamicObject[] arrays, Date deliverDate, Date quoteDate, Map<String, Date> supQuoteTimeMap) {
        // obj1
        String key1 = getKey(context, obj1);
        BigDecimal sumscore1 = obj1.getBigDecimal("sumscore");
        BigDecimal bizamount1 = obj1.getBigDecimal("bizamount");
        Date deliverDate1 = getDate(supQuoteTimeMap, key1, "deliverdate", deliverDate);
        Date quoteDate1 = getDate(supQuoteTimeMap, key1, "quotedate", quoteDate);
        // 商务得分、技术得分（含其他得分）
        BigDecimal bizScore1 = obj1.getBigDecimal("bizscore");
        // The technical score includes the other score, e.g. tecscore 30 and othscore 5 compare as
        // 35.
        BigDecimal tecScore1 = obj1.getBigDecimal("tecscore").add(obj1.getBigDecimal("othscore"));
        // obj2
        String key2 = getKey(context, obj2);
        BigDecimal sumscore2 = obj2.getBigDecimal("sumscore");
        BigDecimal bizamount2 = obj2.getBigDecimal("bizamount");
        Date deliverDate2 = getDate(supQuoteTimeMap, key2, "deliverdate", deliverDate);
        Date quoteDate2 = getDate(supQuoteTimeMap, key2, "quotedate", quoteDate);
        // 商务得分、技术得分（含其他得分）
        BigDecimal bizScore2 = obj2.getBigDecimal("bizscore");
        BigDecimal tecScore2 = obj2.getBigDecimal("tecscore").add(obj2.getBigDecimal("othscore"));
        // 依据方案中的排名方式确定如何排序
        String resultranktype = PdsCommonUtils.object2String(context.getSchemeObj().get("resultranktype"), "1");
        switch (resultranktype) {
            // 按综合得分
            case "1":
                if (sumscore1.compareTo(sumscore2) > 0) {
                    return true;
                } else if (sumscore1.compareTo(sumscore2) < 0) {
                    return false;
                }
                // The break is only reached on equal scores, since unequal scores have already
                // returned.
                break;
            // 先商务得分，再技术得分
            case "2":
                if (bizScore1.compareTo(bizScore2) > 0) {
                    return true;
                } else if (bizScore1.compareTo(bizScore2) < 0) {
                    return false;
                }
                if (tecScore1.compareTo(tecScore2) > 0) {
                    return true;
                } else if (tecScore1.compareTo(tecScore2) < 0) {
                    return false;
                }

                break;
            // 先技术得分，再商务得分
            case "3":
                if (tecScore1.compareTo(tecScore2) > 0) {
                    return true;
                } else if (tecScore1.compareTo(tecScore2) < 0) {
                    return false;
                }
                if (bizScore1.compareTo(bizScore2) > 0) {
                    return true;
                } else if (bizScore1.compareTo(bizScore2) < 0) {
                    return false;
                }

                break;
            default:
                break;
        }

        // 得分相同时按商务价格排序，价格相同再按交货日期、报价时间排序
        if (bizamount1.compareTo(bizamount2) != 0) {
            // Rank calc type "2" puts the higher amount first; any other type puts the lower
            // amount first, e.g. 900 precedes 1000.
            if ("2".equals(context.getRankCalcType())) {
                if (bizamount1.compareTo(bizamount2) > 0) {
                    return true;
                }
            } else
            if (bizamount1.compareTo(bizamount2) < 0) {
                return true;
            }
        } else {
            // On equal amounts, the earlier delivery date wins. Only with equal delivery dates
            // does the earlier quote time decide. Fully equal rows return false, so they are not
            // shifted.
            if (bizamount1.compareTo(bizamount2) == 0 && deliverDate1.before(deliverDate2)) {
                return true;
            }
            if (bizamount1.compareTo(bizamount2) == 0 && deliverDate1.equals(deliverDate2)
                    && quoteDate1.before(quoteDate2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取供应商的最小的交货日期和最小的报价时间<br/>
     * 
     * @param context
     * @return
     */
    protected Map<String, Date> getSupValidTime(SrcCalcContext context) {

        Date quoteDate = TimeServiceHelper.now();
        Date deliverDate = SrcDateUtils.getMaxDate();
        DynamicObject[] rows = context.getPurlistObjs();
        Map<String, List<DynamicObject>> groupMap = null;
        // Sum type "3" keys by supplier and purchase list id, so dates are per item. Other sum
        // types take the earliest dates across all of a supplier's rows. Rows without a positive
        // supplier id are dropped.
        if ("3".equals(context.getSumType())) {
            groupMap = Arrays.asList(rows).stream().filter(e -> e.getLong("supplier.id") > 0).collect(
                    Collectors.groupingBy(row -> row.getString("supplier.id") + "_" + row.getString("purlist.id")));
        } else {
            groupMap = Arrays.asList(rows).stream().filter(e -> e.getLong("supplier.id") > 0)
                    .collect(Collectors.groupingBy(row -> row.getString("supplier.id")));
        }
        if (groupMap == null || groupMap.size() == 0) {
            return Collections.emptyMap();
        }
        Map<String, Date> resultMap = new HashMap<>(groupMap.size());
        for (Map.Entry<String, List<DynamicObject>> groupMapEntry : groupMap.entrySet()) {
            String key = groupMapEntry.getKey();
            List<DynamicObject> list = groupMapEntry.getValue();// 已经保证有值了

            // Null dates are filtered out before taking the minimum. A group with none gets the
            // default, so every group key receives both a delivery and a quote entry.
            Optional<DynamicObject> deliverDateObj = list.stream()
                    .filter(row -> Objects.nonNull(row.getDate("deliverdate")))
                    .min(Comparator.comparing(row -> row.getDate("deliverdate")));
            if (deliverDateObj.isPresent()) {
                // Keys carry a field suffix, e.g. "1001_deliverdate" or, for sum type "3",
                // "1001_55_quotedate", matching what getKey and getDate build.
                resultMap.put(key + '_' + "deliverdate", deliverDateObj.get().getDate("deliverdate"));
            } else {
                resultMap.put(key + '_' + "deliverdate", deliverDate);
            }

            Optional<DynamicObject> quoteDateObj = list.stream()
                    .filter(row -> Objects.nonNull(row.getDate("quotedate")))
                    .min(Comparator.comparing(row -> row.getDate("quotedate")));
            if (quoteDateObj.isPresent()) {
                resultMap.put(key + '_' + "quotedate", quoteDateObj.get().getDate("quotedate"));
            } else {

                resultMap.put(key + '_' + "quotedate", quoteDate);
            }
        }
        return resultMap;
    }

    private String getKey(SrcCalcContext context, DynamicObject assessObj) {
        String key = assessObj.getString("supplier_id");
        if ("3".equals(context.getSumType())) {
            // 标的
            long purlist_id = assessObj.getLong("purlist_id");
            // The assessment row holds an entry id that the context map turns into the purchase
            // list id, so the key lines up with the map built from purchase list rows.
            purlist_id = context.getEntryid_PurlistidMap().get(purlist_id);
            key = key + '_' + String.valueOf(purlist_id);
        }
        return key;
    }

    private Date getDate(Map<String, Date> dateMap, String key, String field, Date defaultDate) {
        // Keys absent from the map, such as suppliers with no purchase list rows, fall back to the
        // supplied default.
        Object dateObj = dateMap.get(key + '_' + field);
        if (null == dateObj) {
            return defaultDate;
        }
        return (Date) dateObj;
    }
}
