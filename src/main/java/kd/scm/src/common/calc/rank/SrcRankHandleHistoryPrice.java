/*
 * Fills reference prices from recent contracts onto the project's material price-list rows.
 * price12 and price13 get the latest contract prices within the last X months, and price14 and
 * price15 get the best contract prices in that window. process uses the same run-once flag as the
 * clarification handler and groups opened or closed rows that have a material by material id. It
 * builds one contract-entry filter and runs two queries that differ only in ordering. It writes
 * local untaxed and taxed prices onto every row of each matched material, saves once at the end
 * and sets the flag to "1".
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsDefaultConfigUtil;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * Description: 近X个月单价
 */
public class SrcRankHandleHistoryPrice implements ISrcRankResult {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        Object isProcessed = context.getGlobalContext().getCustomMap().get(SrcRankHandleHistoryPrice.class.getSimpleName());
        // The flag is stored under this class's simple name in the shared custom map, so the work
        // runs once per global context.
        if(null != isProcessed && isProcessed.toString().equals("1")) {
            return;
        }

        Map<Long, List<DynamicObject>> purlistMap = getUpdatePurlistRows(context);
        // With no rows that have a material, the method returns without setting the flag.
        if(purlistMap.size() == 0){
            return;
        }

        List<DynamicObject> purlistList = new ArrayList<>();
        //获取近X个月最近采购价格
        QFilter qfilters = getHistoryPurlistFilter(context, purlistMap);
        // One filter serves both queries; only the ordering decides which contract line is taken
        // per material.
        Map<Long, DynamicObject> lastPurlistMap = getHistoryPurlistRows(context, qfilters, "lastprice");
        if (lastPurlistMap.size() > 0) {
            setOptimalPrice(context, purlistMap, purlistList, lastPurlistMap, "price12", "price13");
        }

        //获取近X个月最优历史价格
        Map<Long, DynamicObject> historyPurlistMap = getHistoryPurlistRows(context, qfilters, "optimalprice");
        if (historyPurlistMap.size() > 0) {
            setOptimalPrice(context, purlistMap, purlistList, historyPurlistMap, "price14", "price15");
        }
        // A material matched by both queries has its rows added to the list twice before the
        // single save.
        PdsCommonUtils.saveDynamicObjects(purlistList);
        context.getGlobalContext().getCustomMap().put(SrcRankHandleHistoryPrice.class.getSimpleName(), "1");
    }

    private void setOptimalPrice(SrcCalcContext context,
                                 Map<Long, List<DynamicObject>> purlistMap,
                                 List<DynamicObject> purlistList,
                                 Map<Long, DynamicObject> optimalPurlistMap,
                                 String price, String taxprice) {
        // Materials with no contract line in the window keep their existing price fields.
        for (Map.Entry<Long, List<DynamicObject>> entry : purlistMap.entrySet()) {
            DynamicObject optimalPurlist = optimalPurlistMap.get(entry.getKey());
            if (null == optimalPurlist) {
                continue;
            }
            for (DynamicObject row : entry.getValue()) {
                row.set(price, optimalPurlist.getBigDecimal("locprice"));
                row.set(taxprice, optimalPurlist.getBigDecimal("loctaxprice"));
            }
            purlistList.addAll(entry.getValue());
        }
    }

    private Map<Long, DynamicObject> getHistoryPurlistRows(SrcCalcContext context, QFilter qfilters, String orderType) {
        String selectFields = "material.id,category.id,locprice,loctaxprice";
        // Results are ordered by material first, so the first row of each material group is the
        // pick. For "optimalprice", rank calc type "2" takes the highest price and other types the
        // lowest. Otherwise the newest contract by creation time is taken. Example: prices 10 and
        // 12 with rank calc type "1" yield 10.
        String orderby = " material";
        if ("optimalprice".equals(orderType)) {
            if ("2".equals(context.getRankCalcType())) {
                orderby += ", locprice desc, loctaxprice desc";
            } else {
                orderby += ", locprice, loctaxprice";
            }
        } else {
            orderby += ", billid.createtime desc";
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("src_contractentry", selectFields, qfilters.toArray(), orderby);
        return rows.stream().collect(Collectors.groupingBy(e -> e.getLong("material.id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    private QFilter getHistoryPurlistFilter(SrcCalcContext context, Map<Long, List<DynamicObject>> purlistMap) {
        QFilter projectFilter = new QFilter("id", "=", context.getProjectObj().getPkValue());
        // The project base record gives the local currency that contract lines must match and the
        // month window.
        DynamicObject baseObj = QueryServiceHelper.queryOne("src_project_base", "currency.id, monthnum", projectFilter.toArray());
        long currencyId = baseObj.getLong("currency.id");
        int monthnum = baseObj.getInt("monthnum");
        // A month count of 0 is replaced by the configured default, with 12 passed as the
        // fallback.
        if (monthnum == 0) {
            monthnum = Integer.parseInt(PdsDefaultConfigUtil.getDefaultValue(baseObj, "src_project", "src_project_base", "monthnum", 12).toString());
        }
        //获取X个月之前日期
        Date historyDate = SrcDateUtils.getDateByOffsetDay(TimeServiceHelper.now(), -monthnum * 30);
        // Contract lines must belong to one of the project's materials, use the project currency,
        // be created on or after the cutoff, and have a positive local untaxed or taxed price.
        QFilter qfilters = new QFilter("material", "in", purlistMap.keySet());
        qfilters.and("loccurr", "=", currencyId);
        qfilters.and("billid.createtime", ">=", historyDate);
        qfilters.and("material", ">", 0L);
        qfilters.and(new QFilter("locprice",">", BigDecimal.ZERO)
                .or("loctaxprice", ">", BigDecimal.ZERO));
        return qfilters;
    }

    //根据项目、物料查询供应商采购清单
    private Map<Long, List<DynamicObject>> getUpdatePurlistRows(SrcCalcContext context) {
        String selectFields = "material,category,price12,price13,price14,price15";
        QFilter qfilters = getProjectPurlistFilter(context);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilters.toArray());
        // Rows are grouped by material id, so every supplier row for one material gets the same
        // reference prices.
        return Arrays.asList(rows).stream().collect(Collectors.groupingBy(e -> e.getLong("material.id")));
    }

    private QFilter getProjectPurlistFilter(SrcCalcContext context) {
        QFilter qfilters = new QFilter("project", "=", context.getProjectObj().getPkValue());
        // Only rows whose entry status is opened or closed are updated, as given by getStatusSet.
        qfilters.and("entrystatus", "in", getStatusSet());
        qfilters.and("material", ">", 0L);
        return qfilters;
    }

    private Set<String> getStatusSet() {
        Set<String> statusSet = new HashSet<>(4);
        statusSet.add(ProjectStatusEnums.OPENED.getValue());
        statusSet.add(ProjectStatusEnums.CLOSED.getValue());
        return statusSet;
    }
}
