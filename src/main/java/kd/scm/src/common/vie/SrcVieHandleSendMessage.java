/*
 * Runs the sendmsg operation on the single pds_bizoperatelog record whose id is held in the
 * context bill id. Strict checking is turned off and the right check is marked as passed.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.OperateOption;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 发送消息（给供应商发送消息）。
 */
public class SrcVieHandleSendMessage implements ISrcVieAuthorityVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // 处理发消息
        sendMessage(context);
    }

    /**
     * 执行发送消息
     *
     * @param context
     */
    public void sendMessage(PdsVieContext context) {
        long billId = context.getBillId();

        // Both option variables are passed as strings, produced by String.valueOf from the boolean
        // values.
        OperateOption option = OperateOption.create();
        // 增加该字段不用验证
        option.setVariableValue("isStrict", String.valueOf(false));
        // 有权限执行该操作
        option.setVariableValue("ishasright", String.valueOf(true));
        OperationServiceHelper.executeOperate("sendmsg", "pds_bizoperatelog", new Long[] {billId}, option);
    }
}
