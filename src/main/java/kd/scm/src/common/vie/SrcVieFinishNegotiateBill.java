/*
 * On finish, sets isquotebidopen to "1" on the project's negotiate bills of type "4" that are
 * still at "0", and updates the NEGOTIATEBILL node of the source plan to run from the first such
 * bill's creation time to now. It then moves the NOTSTARTED src_quote_detailsf7 rows of this
 * round's suppliers to PROCESSING and stamps them with the current negotiate date. process runs
 * updateNegotiateBill before updateNegotiateStatus, and each hands its changed rows to
 * SrcVieFacade.setFinishData.
 */
package kd.scm.src.common.vie;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsSourcePlanUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 询比价单 - 完结
 *
 */
public class SrcVieFinishNegotiateBill implements ISrcVieFinish {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {

        // 更新询比价一次报价开标中
        updateNegotiateBill(context);

        // 更新供应商报价明细所有状态
        updateNegotiateStatus(context);
    }


    /**
     * 更新询比价一次报价开标中
     */
    protected void updateNegotiateBill(PdsVieContext context){


        //查询条件 询比价单未开标
        QFilter qfilter = new QFilter("project", QCP.equals, context.getProjectId());
        qfilter.and("negotiatetype", QCP.equals,"4");
        qfilter.and("isquotebidopen", QCP.equals,"0");
        // createtime is loaded only because updateSourcePlan reads it as the plan's begin date.
        DynamicObject[] negotiateObjs = BusinessDataServiceHelper.load("src_negotiatebill", "isquotebidopen,createtime", qfilter.toArray());
        if (null == negotiateObjs || negotiateObjs.length == 0){
            return ;
        }
        for (DynamicObject negotiateObj : negotiateObjs){
            negotiateObj.set("isquotebidopen","1");
        }

        SrcVieFacade.setFinishData(context,"negotiatedate",negotiateObjs);

        // Only the first loaded bill drives the plan update, even when several bills match.
        updateSourcePlan(context, negotiateObjs[0]);

    }

    /**
     * 更新供应商报价明细所有状态
     */
    protected void updateNegotiateStatus(PdsVieContext context){

        // getSupplierIds returns null rather than an empty set when the round has no quotes, so
        // both cases are checked.
        Set<Long> supplierIds = getSupplierIds(context);
        if (null == supplierIds || supplierIds.size() == 0){
            return ;
        }

        //本轮报价供应商未开始的报价明细
        QFilter qfilter = new QFilter("billid", QCP.equals, context.getProjectId())
                .and("turns", QCP.equals, context.getTurns())
                .and("supplier.id", QCP.in, supplierIds)
                .and("entrystatus", QCP.equals, ProcessStatusEnums.NOTSTARTED.getValue());
        // Filters by turns but not vieturns, so not-started details of these suppliers from any
        // vie round of this turn are set to PROCESSING.
        DynamicObject[] negotiateObjs = BusinessDataServiceHelper.load("src_quote_detailsf7",
                "entrystatus,negotiatedate", qfilter.toArray());
        if (null == negotiateObjs || negotiateObjs.length == 0){
            return ;
        }

        //更新状态
        for (DynamicObject negotiateObj : negotiateObjs){
            // Both fields are in the load list above, and the date is the finish time, not the
            // quote time.
            negotiateObj.set("entrystatus",ProcessStatusEnums.PROCESSING.getValue());
            negotiateObj.set("negotiatedate", TimeServiceHelper.now());
        }
        SrcVieFacade.setFinishData(context,"negotiatetype",negotiateObjs);

    }

    protected Set<Long> getSupplierIds(PdsVieContext context){
        //本轮报价明细中的供应商
        QFilter quoteFilter = new QFilter("project", QCP.equals, context.getProjectId())
                .and("turns", QCP.equals, context.getTurns())
                .and("vieturns", QCP.equals, context.getVieturns());
        DynamicObjectCollection quoteDetails = QueryServiceHelper.query("src_vie_detailf7", "supplier.id", quoteFilter.toArray());

        if (null == quoteDetails || quoteDetails.size() == 0){
            return null;
        }

        // The grouping only collects distinct supplier ids, and the grouped lists are discarded.
        // Example: rows for suppliers 5, 5 and 9 yield {5, 9}.
        Map<String, List<DynamicObject>> supplierMap = quoteDetails.stream().collect(Collectors.groupingBy(e -> e.getString("supplier.id")));

        return supplierMap.keySet().stream().map(Long::valueOf).collect(Collectors.toSet());
    }

    public void updateSourcePlan(PdsVieContext context, DynamicObject negotiateObj) {
        long projectId = context.getProjectId();
        Date beginDate2 = negotiateObj.getDate("createtime");//设置单据创建时间值为开始时间
        // The plan is recorded against this bill's primary key and entity name, spanning from its
        // creation time to the moment of finishing.
        Date endDate2 = TimeServiceHelper.now();

        //设置完成时间
        PdsSourcePlanUtils.updatePlan(projectId, PdsBizNodeEnums.NEGOTIATEBILL.getId(), beginDate2, endDate2, true, SrmCommonUtil.getPkValue(negotiateObj), negotiateObj.getDataEntityType().getName(), null);
    }

}
