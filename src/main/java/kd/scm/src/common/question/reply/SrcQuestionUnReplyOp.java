/*
 * Runs the un-reply through PdsQuestionFacade for each valid bill before the operation's
 * transaction starts. It cancels the operation when any bill fails.
 */
package kd.scm.src.common.question.reply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;

/**
 * 询标问题反回复操作
 *
 */
public class SrcQuestionUnReplyOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The un-reply verify and handler read these fields from the bill object, so they must be
        // loaded with the operation's data.
        e.getFieldKeys().add("responder");
        e.getFieldKeys().add("replytime");
        e.getFieldKeys().add("srcbillid");

    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);
        List<ExtendedDataEntity> dataEntitys = evt.getValidExtDataEntities();
        for (ExtendedDataEntity extDataEntity : dataEntitys) {
            DynamicObject billObj = extDataEntity.getDataEntity();
            PdsQuestionContext context = PdsQuestionFacade.questionUnReply(billObj);
            // One failing bill cancels the whole operation. The loop still goes on with the later
            // bills, and a later failure replaces the cancel message.
            if (!context.isSucced()) {
                evt.setCancel(true);
                evt.setCancelMessage(context.getMessage().toString());
            }
        }
    }

}
