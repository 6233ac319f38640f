/*
 * Writes onto each quotation detail row of the project the best price quoted for the same
 * quotation line: the local price goes to bestprice and the local tax-inclusive price goes to
 * usdprice. process loads the rows to update and, with a separate ordered query, the single best
 * row per line. It then copies the prices and saves the rows; both queries use getPurlistFilter. A
 * flag in the global context's custom map stops the work from repeating within that context.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 排名作业优化最优价格
 *
 */
public class SrcRankHandleOptimalPrice implements ISrcRankResult {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        // The flag is stored under this class's simple name and is written only after the save, so
        // an early return below leaves it unset and a later call tries again.
        Object isProcessed = context.getGlobalContext().getCustomMap().get(SrcRankHandleOptimalPrice.class.getSimpleName());
        if(null != isProcessed && isProcessed.toString().equals("1")){
            return;
        }

        SrcRankFacade.getPkgSchemeInfo(context);

        Map<Long, List<DynamicObject>> purlistMap = getUpdatePurlistRows(context);
        Map<Long, DynamicObject> optimalPurlistMap = getOptimalPurlistRows(context);

        if(purlistMap.size() == 0 || optimalPurlistMap.size() == 0){
            return;
        }

        List<DynamicObject> purlistList = new ArrayList<>();
        for(Map.Entry<Long, List<DynamicObject>> entry: purlistMap.entrySet()){
            DynamicObject optimalPurlist = optimalPurlistMap.get(entry.getKey());
            // Lines with no positive price have no optimal row and are neither changed nor saved.
            if(null == optimalPurlist){
                continue;
            }

            for(DynamicObject row : entry.getValue()){
                row.set("bestprice", optimalPurlist.getBigDecimal("locprice"));
                row.set("usdprice", optimalPurlist.getBigDecimal("loctaxprice"));
            }

            purlistList.addAll(entry.getValue());
        }

        PdsCommonUtils.saveDynamicObjects(purlistList);

        // 是否执行过
        context.getGlobalContext().getCustomMap().put(SrcRankHandleOptimalPrice.class.getSimpleName(), "1");
    }

    /**
     * 获取即将需要更新的的报价单明细行数据
     * @param context
     * @return
     */
    private Map<Long, List<DynamicObject>> getUpdatePurlistRows(SrcCalcContext context) {
        String selectFields = "purlist,bestprice,usdprice,locprice,loctaxprice";
        QFilter qfilters = getPurlistFilter(context);

        DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", selectFields, qfilters.toArray());

        // Grouping by quotation line id lets each group be matched with that line's optimal row.
        return Arrays.asList(rows).stream().collect(Collectors.groupingBy(e-> e.getLong("purlist.id")));
    }

    /**
     * 获取每个报价行最优的报价列数据
     * @param context
     * @return
     */
    private Map<Long, DynamicObject> getOptimalPurlistRows(SrcCalcContext context) {
        String selectFields = "suppliertype,supplier.id,purlist.id,locprice,loctaxprice";

        QFilter qfilters = getPurlistFilter(context);
        // Rows whose local price and local tax price are both zero or below are excluded, so they
        // can never be picked as best.
        qfilters.and(new QFilter("locprice", ">", BigDecimal.ZERO).or("loctaxprice", ">", BigDecimal.ZERO));

        String taxType = context.getProjectObj().getString("taxtype");
        String orderby = " purlist";

        // The sort after the line id decides which row is best. Rank calc type 2 sorts prices
        // descending, so the highest price wins; any other type sorts ascending, so the lowest
        // wins. Tax type 2 compares the net price first and the tax-inclusive price only on ties;
        // any other tax type does the reverse.
        if("2".equals(context.getRankCalcType())){
            if(taxType.equals("2")){
                orderby = orderby + ", locprice desc, loctaxprice desc";
            }
            else{
                orderby = orderby + ", loctaxprice desc, locprice desc";
            }
        }
        else{
            if(taxType.equals("2")){
                orderby = orderby + ", locprice, loctaxprice";
            }
            else{
                orderby = orderby + ", loctaxprice, locprice";
            }
        }

        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, qfilters.toArray(), orderby);
        // groupingBy keeps query order inside each group, so element 0 is the first row of that
        // line under the ordering above.
        return rows.stream().collect(Collectors.groupingBy(e-> e.getLong("purlist.id"),
                Collectors.collectingAndThen(Collectors.toList(), (value -> (DynamicObject) value.get(0)))));
    }

    private QFilter getPurlistFilter(SrcCalcContext context) {
        // Limits both queries to this project's entries whose status is opened or closed.
        QFilter qfilters = new QFilter("project", "=", context.getProjectObj().getPkValue());
        qfilters.and("entrystatus", "in", getStatusSet());

        return qfilters;
    }

    private Set<String> getStatusSet() {
        Set<String> statusSet = new HashSet<>(4);
        statusSet.add(ProjectStatusEnums.OPENED.getValue());
        statusSet.add(ProjectStatusEnums.CLOSED.getValue());
        return statusSet;
    }

}
