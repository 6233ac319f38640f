/*
 * Builds scoring tasks for each tender supplier in the context and then marks that supplier as
 * pushed for the current kind of review. When purchase-list pushing applies to the current base
 * type, one round of tasks is made per purchase-list key matching the supplier and package.
 * Otherwise a single round runs with purchase list 0. Each round groups the scheme indexes by
 * index type and, for each new task key, calls the facade to build the task, its total-score
 * object and its index entries, collecting them in the context lists. Each supplier is added once,
 * by id, to the context's full supplier list.
 */
package kd.scm.src.common.score.push;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 评分单
 * 
 * <pre>
 * 使用此类中的方法必须保证已经初始化对应实例{@link kd.scm.src.common.score.SrcScoreTaskContext}
 * </pre>
 * 
 *
 */
public class SrcScoreTaskCreateTaskBill implements ISrcScoreTaskPush {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreTaskContext context) {
        // A null or empty tender-supplier array makes the step do nothing.
        if(null != context.getTenderSuppliers() && context.getTenderSuppliers().length > 0) {
            createScoreTaskBill(context);
        }
    }
    
    protected void createScoreTaskBill(SrcScoreTaskContext context) {
        for (DynamicObject tenderSupplier : context.getTenderSuppliers()) {
            // createScoreTask takes no supplier argument, so the current supplier reaches the
            // builders through the context.
            context.setTenderSupplier(tenderSupplier);
            // Base type "2" uses the business-by-purchase-list flag, and any other base type uses
            // the technical one. Either way, the purchase-list key set must be non-empty.
            if (((!"2".equals(context.getBaseType()) && context.isPushTecByPurlist()) || ("2".equals(context.getBaseType()) && context.isPushBizByPurlist()))
                    && null != context.getPurlistIdSet() && context.getPurlistIdSet().size() > 0) {
                for (String purlistId : context.getPurlistIdSet()) {
                    // Keys have the form supplierId_packageId_purlistId, e.g. "101_202_303"
                    // matches supplier 101 in package 202 and builds tasks for purchase list 303.
                    String[] purlistIds = purlistId.split("\\_");
                    if (Long.parseLong(purlistIds[0]) == tenderSupplier.getLong("supplier.id") && Long.parseLong(purlistIds[1]) == tenderSupplier.getLong("package.id")) {
                        context.setPurlistId(Long.parseLong(purlistIds[2]));
                        createScoreTask(context,true);
                    }
                }
            } else {
                context.setPurlistId(0L);
                createScoreTask(context,false);
            }
            // Exactly one push flag is set, checked in the order aptitude, second aptitude, expert
            // evaluation, then ordinary bid.
            if(context.isAptitudeAudit()) {
                tenderSupplier.set("isaptpush", "1");
            }else if(context.isAptitudeAudit2()) {
                tenderSupplier.set("isaptpush2", "1");
            }else if(context.isExpertEvaluate()){
                tenderSupplier.set("isevaluatepush", "1");
            }else {
                tenderSupplier.set("isbidpush", "1");
            }
            // Entry status moves to processing only for the ordinary bid case.
            if(!context.isAptitudeAudit() && !context.isAptitudeAudit2() && !context.isExpertEvaluate())
                tenderSupplier.set("entrystatus",ProcessStatusEnums.PROCESSING.getValue());
            // Suppliers are compared by id so repeated pushes do not add the same supplier twice.
            if(context.getAllTenderSuppliers().stream().noneMatch(e->e.getLong("id") == tenderSupplier.getLong("id"))){
                context.getAllTenderSuppliers().add(tenderSupplier);
            }
        }
    }

    protected void createScoreTask(SrcScoreTaskContext context, boolean isByPurlist) {
        DynamicObjectCollection rows = context.getSchemeIndexs();
        // Indexes with no index type fall into key 0, which is replaced below by the scheme's own
        // type id.
        Map<Long, List<DynamicObject>> baseTypeMap = rows.stream().collect(Collectors.groupingBy(e->e.getLong("indextype.id")));
        for(Map.Entry<Long, List<DynamicObject>> entry:baseTypeMap.entrySet()) {
            Long indextypeId = entry.getKey();
            // The base type of a group is taken from its first index.
            String baseType = baseTypeMap.get(indextypeId).get(0).getString("indextype.basetype");
            if(indextypeId == 0L) indextypeId = context.getSchemeObj().getLong("type.id");

            // 如果是分标段打分排除物料大类不统一的情况，只生成技术或商务一种类别的科目（true为技术，false为商务）
            if(isByPurlist){
                // When only one of the two purchase-list flags is on, groups of the other kind are
                // skipped. Technical-only skips base type "2", and business-only skips every other
                // base type.
                if ((context.isPushTecByPurlist() && !context.isPushBizByPurlist() && "2".equals(baseType)) || (!context.isPushTecByPurlist() && context.isPushBizByPurlist() && !"2".equals(baseType))) {
                    continue;
                }
            }
            context.setIndextypeId(indextypeId);
            if(!context.getScoreTaskSet().add(SrcScoreTaskFacade.getScoreTaskKey(context))){
                // 相同评分单只生成一次
                continue;
            }
            SrcScoreTaskFacade.createScoreTaskBillObj(context);
            DynamicObject scoreTaskObj = context.getScoreTaskObj();
            SrcScoreTaskFacade.createTecSumObj(context);
            // Index numbering restarts at 1 for every new task.
            context.setIndexSeq(1);
            SrcScoreTaskFacade.createIndexEntry(context);
            if ("publish".equals(context.getOperateKey())) {
                // On publish, a task marked neither as aptitude-replied nor as purchaser-aptitude
                // is switched to purchaser-aptitude.
                if(!scoreTaskObj.getBoolean("isaptitudereply") && !scoreTaskObj.getBoolean("ispuraptitude")){
                    scoreTaskObj.set("ispuraptitude", true);
                }
                TndQuoteUtil.copyDynamicObjectValue(context.getBillObj(), scoreTaskObj);
            }
            context.getScoreTaskObjs().add(scoreTaskObj);
            // The index objects are moved to the overall list and replaced with a fresh list, so
            // the next task's entries do not mix with these.
            context.getAllIndexObjs().addAll(context.getIndexObjs());
            context.setIndexObjs(new ArrayList<>());
        }
        
    }

}
