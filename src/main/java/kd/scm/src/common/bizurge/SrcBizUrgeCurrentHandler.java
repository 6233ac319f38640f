/*
 * Builds a reminder for whichever node the project is currently on. The project must be neither
 * finished nor terminated, and the node's bill, loaded by the project id, must still be processing
 * and have a handler. The message is the node name, a full-width colon, then the handlers, with
 * count fixed at 1. The project's pds_sendmessage record becomes the single row, sent with
 * operation urgemessage2.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.nodehandler.PdsNodeUserUtils;

/**
 * 采购寻源提醒，获取当前流程节点提醒.
 */
public class SrcBizUrgeCurrentHandler implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 判断项目是否有效
        String currentNode = context.getProjectObj().getString("currentnode.number");
        // A project with no current node, or one that has finished or terminated, gets no
        // reminder.
        if (null == currentNode || PdsBizNodeEnums.FINISHED.getValue().equals(currentNode) || PdsBizNodeEnums.TERMINATED.getValue().equals(currentNode)) {
            context.setVerifyOk(false);
            return;
        }

        // 获取节点名称，和关联单据类型
        String entityId = context.getProjectObj().getString("currentnode.bizobject.number");
        String entityName = context.getProjectObj().getString("currentnode.name");

        // 通过项目获取对应单据对象
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getProjectId()), entityId);
        // billObj was loaded with the project id as its key under the node's entity, so this
        // relies on the node's bill sharing the project's id; only a bill still processing is
        // urged.
        String bizStatus = billObj.getString("bizstatus");
        if (!ProcessStatusEnums.PROCESSING.getValue().equals(bizStatus)) {
            context.setVerifyOk(false);
            return;
        }

        // 获取当前单据的处理人
        String nodeUser = PdsNodeUserUtils.getNodeUserString(billObj);
        // 如果为空，说明没有找到对应的处理人，则不再提示
        if (null == nodeUser) {
            // A null handler string means nobody is assigned to the node, so there is nobody to
            // remind.
            context.setVerifyOk(false);
            return;
        }

        // 拼接消息
        StringBuilder sb = new StringBuilder().append(entityName).append("：").append(nodeUser);
        context.setMessage(sb);
        // 设置催办数量
        ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("count", 1);

        // 设置催办单据的实体ID
        context.setEntityId(billObj.getDataEntityType().getName());
        // The entity id just set comes from the loaded bill's type, but the single row handed on
        // is the project's pds_sendmessage record, again loaded by the project id.
        context.setRows(new DynamicObject[] {BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getProjectId()), "pds_sendmessage")});
    }

    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
    }

    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 自定义提醒操作
        context.setOperationKey("urgemessage2");
        // 发送消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
