/*
 * Sends the notifications for an opening operation. It maps the context's operation key to a
 * message event and executes that event as an operation on pds_sendmessage with the current bill's
 * id. Operations outside the mapped keys send nothing.
 */
package kd.scm.src.common.bidopen.afterhandle;

import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenAfterHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * 开标完成后下发消息
 *
 */
public class SrcSendMessageHandler implements ISrcBidOpenAfterHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcBidOpenContext context) {
        sendMessage(context);
    }

    /**
     * 发送消息
     *
     * @param context：上下文
     */
    public void sendMessage(SrcBidOpenContext context) {
        String eventKey = this.getEventKey(context);
        if (null == eventKey) {
            return;
        }
        long billId = PdsCommonUtils.object2Long(context.getBillObj().getPkValue());
        OperateOption option = OperateOption.create();
        // isStrict is set to false and ishasright to true as option variables for the send
        // operation.
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        OperationServiceHelper.executeOperate(eventKey, "pds_sendmessage", new Long[]{billId}, option);

    }

    /**
     * 根据操作获取消息事件
     *
     * @param context：上下文
     */
    public String getEventKey(SrcBidOpenContext context) {
        String operation = context.getOperateKey();
        // Objects.equals keeps a null operation key from throwing; such a key reaches the final
        // branch and yields null. Both allopen and pushscore share one event.
        if (Objects.equals(operation, "allopen") || Objects.equals(operation, "pushscore")) {
            return "scoretasksendmsgallopen";
        } else if ("tecopen".equals(operation)) {
            return "scoretasksendmsgtecopen";
        } else if ("bizopen".equals(operation)) {
            return "scoretasksendmsgbizopen";

        } else {
            return null;
        }
    }
}
