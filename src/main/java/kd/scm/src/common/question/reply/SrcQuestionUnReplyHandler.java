/*
 * Undoes a reply for the whole batch it belonged to. Every bill saved with the same responder and
 * srcbillid as this one has its responder, reply time and srcbillid cleared in one save. Reply
 * content is loaded but left in place.
 */
package kd.scm.src.common.question.reply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.reply.ISrcQuestionUnReplyHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * 询标问题反回复，清除同一次回复的各单据回复信息
 *
 */
public class SrcQuestionUnReplyHandler implements ISrcQuestionUnReplyHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        unReplyHandle(context);
    }

    protected void unReplyHandle(PdsQuestionContext context) {
        long responderId = context.getBillObj().getLong("responder.id");
        long srcbillId = context.getBillObj().getLong("srcbillid");
        // Either id being 0 means the bill carries no reply stamp, so there is no batch to find.
        if (responderId == 0 || srcbillId == 0) {
            return;
        }
        QFilter qfilters = new QFilter("responder", "=", responderId);
        // srcbillid is shared by every bill of one batch reply, so this filter also catches the
        // bill being un-replied.
        qfilters.and("srcbillid", "=", srcbillId);
        String selectFields = "replycontent,responder,replytime,srcbillid";
        DynamicObject[] objs = BusinessDataServiceHelper
            .load(context.getBillObj().getDataEntityType().getName(), selectFields, qfilters.toArray());
        if (objs.length == 0) {
            return;
        }
        for (DynamicObject obj : objs) {
            obj.set("responder", null);
            obj.set("replytime", null);
            obj.set("srcbillid", null);
        }
        PdsCommonUtils.saveDynamicObjects(objs);
    }
}
