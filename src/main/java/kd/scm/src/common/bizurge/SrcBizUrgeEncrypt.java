/*
 * Urges bidders about the encrypted files needed at bid opening. It requires encryption details
 * for the project, groups the urge bills by bidder, and sends them through the sendmsg operation.
 */
package kd.scm.src.common.bizurge;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 开标业务催办(加密文件获取).
 */
public class SrcBizUrgeEncrypt implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 数据源单据
        context.setEntityId("pds_encryptdetail");
        // 按项目过滤加密明细
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // 如果没有查询到加密信息，则直接返回
        if (!QueryServiceHelper.exists(context.getEntityId(), qfilter.toArray())) {
            // With no encryption detail for the project, verify is cleared, so process neither
            // queries plan times nor sends.
            context.setVerifyOk(false);
            return;
        }
        // 查询催办单据
        SrcBizUrgeUtils.getBizUrgeBillObjs(context);
        // 如果数据集为空，则也不需要处理
        if (null == context.getRows() || context.getRows().length == 0) {
            // Verify stays true here; plan times are still looked up, but process sends nothing
            // for an empty row set.
            return;
        }
        // 根据供应商分组，组织供应商信息
        SrcBizUrgeUtils.groupQueryResult(context, "bidder.id", "bidder.name");
    }

    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
    }

    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 直接引用操作
        context.setOperationKey("sendmsg");
        // 发送催办消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
