/*
 * A published query bill is split into one bill per supplier. process first reloads the bill from
 * the database, then splitSuppliers checks its conditions: origin "1", publishtype "4", audited,
 * and more than one supplier in scope. splitHandle keeps the first supplier on the original bill.
 * For each other supplier it makes a deep clone with a new key, a new bill number, a single
 * supplier and copies of the original's attachments. All bills are saved in one transaction. If
 * the save fails, the original is unaudited, the context gets a failure message and the
 * transaction is rolled back.
 */
package kd.scm.src.common.question.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @desc 按供应商拆分
 */
public class SrcQuestionQuerySplitSuppliers implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // 重载DynamicObject，解决脏数据问题
        DynamicObject billObj =
                BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(context.getBillObj()), "src_question");
        context.setBillObj(billObj);
        splitSuppliers(context);
    }

    /**
     * 按供应商拆分
     */
    public void splitSuppliers(ExtPluginContext context) {
        // 来源
        if ("1".equals(context.getBillObj().getString("origin"))) {
            // 发布状态
            if ("4".equals(context.getBillObj().getString("publishtype"))) {
                // Bills that are not audited are left unsplit.
                if (!context.getBillObj().getString("billstatus").equals(BillStatusEnum.AUDIT.getVal()))
                    return;
                // 供应商范围
                DynamicObjectCollection supplierRows = context.getBillObj().getDynamicObjectCollection("supplierscope");
                // With zero or one supplier there is nothing to split.
                if (supplierRows.size() <= 1)
                    return;
                splitHandle(context);
            }
        }

    }

    /**
     * 拆分
     */
    public void splitHandle(ExtPluginContext context) {
        DynamicObject billObj = context.getBillObj();
        // The original keeps whichever supplier comes first when the returned id set is iterated.
        // For example, with A, B and C the original keeps A and two clones get B and C, giving
        // three bills.
        List<Long> supplierIds = (List) MultiBasedataUtils.getBasedataIdSet(billObj, "supplierscope").stream().collect(Collectors.toList());
        List<DynamicObject> billObjList = new ArrayList<DynamicObject>(supplierIds.size());
        //设置第一个供应商
        MultiBasedataUtils.setMultiBasedataForBillObj(billObj,
                supplierIds.get(0).longValue(), "supplierscope");
        billObjList.add(billObj);
        //新单据复制附件
        Set<String> ids = new HashSet<String>(1);
        // The original's key is the only attachment source, so every clone copies the original's
        // attachments.
        ids.add(String.valueOf(billObj.getPkValue()));
        for (int i = 1; i < supplierIds.size(); i++) {
            // The clone is taken after the original was cut down to its first supplier, and its
            // supplierscope is overwritten just below.
            DynamicObject newBillObj = (DynamicObject) OrmUtils.clone(billObj, true, true);
            // A new primary key and bill number make each clone save as a separate bill instead of
            // overwriting the original.
            PdsCommonUtils.setPrimaryKey(newBillObj);
            PdsCommonUtils.setBillNo("src_question", newBillObj);
            MultiBasedataUtils.setMultiBasedataForBillObj(newBillObj,
                    supplierIds.get(i).longValue(), "supplierscope");
            AttachmentUtils.cloneAttachments("src_question", ids, "src_question",
                    newBillObj, null);
            billObjList.add(newBillObj);
        }
        // try-with-resources closes the handle whether the save succeeds or throws.
        try ( // 开启事物
                TXHandle h = TX.required()) {
            try {
                // The original and all clones are saved in one call, so one failure affects the
                // whole set.
                PdsCommonUtils.saveDynamicObjects(billObjList);
            } catch (Exception e) {
                // 反审核原单据
                PdsCommonUtils.doOperation(billObj, "unaudit");
                context.setSucced(false);
                context.setMessage(ResManager.loadKDString("按供应商生成单据失败，请重新发布。",
                        "SrcQuestionQuerySplitSuppliers_0", "scm-src-common", new Object[] {}));
                // The rollback is marked before the exception leaves the block, so none of the
                // bills in the list are kept.
                h.markRollback();
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }


}
