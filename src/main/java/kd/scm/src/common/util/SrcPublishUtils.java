/*
 * Generates bid documents for sourcing objects being published, and marks supplier rows as
 * published. autoPublish sorts the objects by what their bid component template creates.
 * Quote-only objects get quote bills, tender-only objects get tender bills, and objects needing
 * both get both; every call receives the same selected rows. updatePublishStatus reloads supplier
 * rows by entry id, stamps them and saves them in one batch.
 */
package kd.scm.src.common.util;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

public class SrcPublishUtils {

    public static void autoPublish(DynamicObject[] objs, List<DynamicObject> selectedRowDatas){

        //只生成报价则生成报价单
        DynamicObject[] onlyCreateQuoObjs = SrcBidCompTplUtil.getOnlyCreateQuoObjs(objs);
        SrcQuoteUtil.createQuoteBillBySupCol(onlyCreateQuoObjs, selectedRowDatas);

        //只生成投标则生成投标单
        DynamicObject[] onlyCreateTenderObjs = SrcBidCompTplUtil.getOnlyCreateTenderObjs(objs);
        // The flag is true for tender-only objects and false below, where quote bills are also
        // created.
        SrcTenderUtil.createTenderBill(onlyCreateTenderObjs, selectedRowDatas, true);

        //同时生成投标和报价则两个都生成投标单和报价单
        DynamicObject[] allCreateObjs = SrcBidCompTplUtil.getAllCreateObjs(objs);
        // Only this group is guarded by a length check; the two calls above run even when their
        // arrays are empty.
        if(allCreateObjs.length > 0){
            SrcQuoteUtil.createQuoteBillBySupCol(allCreateObjs, selectedRowDatas);
            SrcTenderUtil.createTenderBill(allCreateObjs, selectedRowDatas, false);
        }
    }

    public static void updatePublishStatus(String entityName, Set<Long> entryIds){

        DynamicObject[] supplierObjs = SupplierUtil.reloadSupplierArray(entityName, entryIds);
        for (DynamicObject supplierObj : supplierObjs) {
            // Status, current time and current user id are set in memory only; nothing is stored
            // until the batch save after the loop.
            supplierObj.set("publishstatus", "B");
            supplierObj.set("publishdate", TimeServiceHelper.now());
            supplierObj.set("publisher", RequestContext.get().getCurrUserId());
        }
        PdsCommonUtils.saveDynamicObjects(supplierObjs);
    }
}
