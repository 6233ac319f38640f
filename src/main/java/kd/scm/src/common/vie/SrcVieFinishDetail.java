/*
 * Finishes a round's quote details by finding the newest quote of the current turns and vieturns
 * for each srcentryid. That quote stays open, every other unclosed quote of the same entries is
 * closed, and the unaudited cost details linked to those entries are audited. getQuoteDetails
 * fills the two sets that process passes in, those sets then feed updateQuoteDetail and
 * updateCostDetail, and the changed rows go to SrcVieFacade.setFinishData.
 */
package kd.scm.src.common.vie;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;

public class SrcVieFinishDetail implements ISrcVieFinish {

    @Override
    public void process(PdsVieContext context) {

        Set<Long> srcEntryIds = new HashSet<>(16);
        Set<Long> validDetailIds = new HashSet<>(16);

        getQuoteDetails(context, srcEntryIds, validDetailIds);
        // No quote in this round means nothing to open, close or audit.
        if (srcEntryIds.size() == 0){
            return ;
        }

        updateQuoteDetail(context, srcEntryIds, validDetailIds);

        updateCostDetail(context, srcEntryIds);

    }

    /**
     * 获取本轮最新的报价明细
     */
    protected void getQuoteDetails (PdsVieContext context, Set<Long> srcEntryIds, Set<Long> validDetailIds){
        //本轮报价明细
        QFilter qfilter = new QFilter("project", QCP.equals, context.getProjectId())
                .and("turns", QCP.equals, context.getTurns())
                .and("vieturns", QCP.equals, context.getVieturns());
        // Sorting by srcentryid and then quotedate descending puts each entry's newest quote
        // first, and the grouping below keeps list order, so value.get(0) is that newest one.
        // Example: entry 7 with quotes at 10:05 and 10:02 keeps the 10:05 one.
        DynamicObjectCollection quoteDetails = QueryServiceHelper.query("src_vie_detailf7", "id,srcentryid", qfilter.toArray(), "srcentryid,quotedate desc");
        if (null == quoteDetails || quoteDetails.size() == 0){
            return ;
        }

        //按单据体ID分组后，取报价日期最新的报价明细
        Map<String, DynamicObject> srcEntryMap = quoteDetails.stream().collect(Collectors.groupingBy(e -> e.getString("srcentryid"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

        //单据体ID、有效的报价明细ID
        srcEntryIds.addAll(srcEntryMap.keySet().stream().map(e -> Long.valueOf(e)).collect(Collectors.toSet()));
        validDetailIds.addAll(srcEntryMap.entrySet().stream().map(e -> e.getValue().getLong("id")).collect(Collectors.toSet()));
    }

    /**
     * 更新报价明细
     */
    protected void updateQuoteDetail(PdsVieContext context,Set<Long> srcEntryIds,Set<Long> validDetailIds){
        // There is no turn filter here, so older-round quotes of the same entries are loaded as
        // well, and only those already CLOSED are skipped.
        QFilter qfilter = new QFilter("srcentryid", QCP.in, srcEntryIds)
                .and("entrystatus", QCP.not_equals ,ProjectStatusEnums.CLOSED.getValue());

        DynamicObject[] quoteDetailObjs = BusinessDataServiceHelper.load("src_vie_detailf7","id,entrystatus", qfilter.toArray());
        if (null == quoteDetailObjs || quoteDetailObjs.length == 0){
            return ;
        }
        for (DynamicObject quoteDetailObj : quoteDetailObjs){
            // Example: entry 7 has open quotes A, the newest this round, and B from an earlier
            // round; A stays OPENED and B becomes CLOSED.
            if (validDetailIds.contains(quoteDetailObj.getLong("id"))){
                //最新报价保持开启
                quoteDetailObj.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
            }else {
                //关闭
                quoteDetailObj.set("entrystatus", ProjectStatusEnums.CLOSED.getValue());
            }
        }
        SrcVieFacade.setFinishData(context, "src_vie_detailf7", quoteDetailObjs);
    }

    /**
     * 更新成本明细
     */
    protected void updateCostDetail(PdsVieContext context,Set<Long> srcEntryIds){
        //未审核的成本明细
        QFilter qfilter = new QFilter("purlist", QCP.in, srcEntryIds)
                .and("billstatus", QCP.not_equals , BillStatusEnum.AUDIT.getVal());
        // The entry ids serve as purlist values here, and audited cost details are left out, so
        // only the rest are changed to AUDIT.
        DynamicObject[] costDetailObjs = BusinessDataServiceHelper.load("tnd_costdetail","id,billstatus", qfilter.toArray());

        if (null == costDetailObjs || costDetailObjs.length == 0){
            return ;
        }

        //审核成本明细
        for (DynamicObject costDetailObj : costDetailObjs){
            costDetailObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
        }
        SrcVieFacade.setFinishData(context, "tnd_costdetail", costDetailObjs);
    }
}
