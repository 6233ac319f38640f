/*
 * After an expert registration audit, hands the bill to the dispatch scheme configured under
 * number srcregexpertaudit. It looks up that pbd_srmdatasetting record and fills PurDataHandleArgs
 * with the config id, the bill id, the entity name and the result field executeresult. It
 * serializes them to JSON and calls PurDataHandleService.doPurDataHandle in the scm/pbd service.
 */
package kd.scm.src.common.extplugin.expert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.datahandle.PurDataHandleArgs;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 注册专家审核后执行分发方案后续操作
 */
public class SrcRegExpertAuditAfterHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObject data = context.getBillObj();
        // 获取分发方案的参数
        String configNumber = "srcregexpertaudit";
        DynamicObject config = QueryServiceHelper.queryOne("pbd_srmdatasetting", "id", new QFilter[]{new QFilter("number", "=", configNumber)});
        // When no setting carries this number the query yields null, and nothing is dispatched.
        if(config != null){
            Long configId = config.getLong("id");
            PurDataHandleArgs purDataHandleArgs = new PurDataHandleArgs();
            purDataHandleArgs.setSourceBillType(configNumber);
            purDataHandleArgs.setTaskConfigId(configId);
            purDataHandleArgs.setSourceBillId(data.getPkValue().toString());
            purDataHandleArgs.setSourceBillResultFiled("executeresult");
            purDataHandleArgs.setSourceBillkey(data.getDynamicObjectType().getName());
            // The remote method takes a single argument, so the whole argument object travels as
            // one JSON string.
            String dataHandleArgs = SerializationUtils.toJsonString(purDataHandleArgs);
            doDispatchService(dataHandleArgs);
        }
    }

    private void doDispatchService(String dataHandleArgs) {
        DispatchServiceHelper.invokeBizService("scm", "pbd", "PurDataHandleService", "doPurDataHandle",
                new Object[]{dataHandleArgs});
    }

}
