/*
 * Copies one saved reply onto the other questions chosen for a batch reply. process reads the bill
 * ids passed to the view and drops the first one. For each bill that remains, it overwrites reply
 * content, responder, reply time and srcbillid with the current model's values. It then replaces
 * each remaining bill's reply attachments with copies of the current bill's attachment.
 */
package kd.scm.src.common.question.reply;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * 询标问题回复保存后处理
 *
 */
public class SrcQuestionReplyAfterSave  implements IPdsQuestionHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        List<Long> billIds = PdsQuestionUtils.getBillIdsFromCustomParamMap(context.getView());
        // 单条回复无需处理其他单据
        if (billIds.size() <= 1) {
            // With zero or one id there is no other bill to update.
            return;
        }
        // The first id is dropped and only the rest are updated, so ids [101, 102, 103] leave 102
        // and 103. The helper's list is changed in place.
        billIds.remove(0);
        // 后续要批量回复的内容
        otherBillReplyInfoHandle(context, billIds);
        // 后续要批量回复的附件
        otherBillAttachmentHandle(context, billIds);

    }

    protected void otherBillReplyInfoHandle(PdsQuestionContext context, List<Long> billIds) {
        QFilter qfilters = new QFilter("id", "in", billIds);
        String selectFields = "replycontent,responder,replytime,srcbillid";
        DynamicObject[] objs = BusinessDataServiceHelper
            .load(context.getView().getEntityId(), selectFields, qfilters.toArray());
        if (objs.length == 0) {
            return;
        }
        for (DynamicObject obj : objs) {
            obj.set("replycontent", context.getView().getModel().getValue("replycontent"));
            obj.set("responder", context.getView().getModel().getValue("responder"));
            obj.set("replytime", context.getView().getModel().getValue("replytime"));
            // Copying srcbillid gives every bill of one batch the same srcbillid and responder.
            // The un-reply handler finds the whole batch by that pair.
            obj.set("srcbillid", context.getView().getModel().getValue("srcbillid"));
        }
        PdsCommonUtils.saveDynamicObjects(objs);
    }

    protected void otherBillAttachmentHandle(PdsQuestionContext context, List<Long> billIds) {
        String selectfields = DynamicObjectUtil.getSelectfields("bos_attachment", false);
        // The source is the current bill's attachment on the replyattach panel. Its key is
        // compared as a string, so the other ids are turned into strings below as well.
        QFilter qFilter = new QFilter("finterid", "=", context.getView().getModel().getDataEntity().getPkValue().toString());
        qFilter.and("fattachmentpanel", "=", "replyattach");
        qFilter.and("fbilltype", "=", "src_question");
        DynamicObject attachmentObject = BusinessDataServiceHelper.loadSingle("bos_attachment", selectfields, qFilter.toArray());
        // Without a source attachment, the other bills keep whatever reply attachments they
        // already have.
        if (attachmentObject == null) {
            return;
        }

        QFilter qFilter2 = new QFilter("finterid", "in", billIds.stream().map(String::valueOf).collect(Collectors.toSet()));
        qFilter2.and("fattachmentpanel", "=", "replyattach");
        qFilter2.and("fbilltype", "=", "src_question");
        // The other bills' reply attachments are deleted before the copies are saved, so a
        // repeated batch reply replaces them rather than adding more.
        DeleteServiceHelper.delete("bos_attachment", new QFilter[] {qFilter2});

        List<DynamicObject> cloneAttachments = new ArrayList<>(billIds.size());
        for (Object billId : billIds) {
            // Each bill gets its own deep clone with a fresh primary key, so saving never
            // overwrites the source row. Only finterid is changed, to point at the target bill.
            DynamicObject cloneAttachment = (DynamicObject)OrmUtils.clone(attachmentObject, true, true);
            PdsCommonUtils.setPrimaryKey(cloneAttachment);
            cloneAttachment.set("finterid", billId);
            cloneAttachments.add(cloneAttachment);
        }
        PdsCommonUtils.saveDynamicObjects(cloneAttachments);
    }

}
