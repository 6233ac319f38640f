/*
 * Sets the warning's receivers to the creator and the user of the first bill in the context. Both
 * ids are read from the warning's data source entity, looked up by the bill id. When no bills are
 * passed, nothing is set.
 */
package kd.scm.src.common.warn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 创建者和用户预警事件的处理辅助类
 */
public class SrcEarlyWarnCreatorAndUserReceiver implements IPdsEarlyWarnHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsEarlyWarnContext context) {
        
        if(context.getDynamicObjects() == null || context.getDynamicObjects().length == 0){
            return;
        }
        List<Long> receiverIds = new ArrayList<>(1);
        // Only the first object decides the receivers; any other objects are ignored.
        QFilter qFilter = new QFilter("id","=", context.getDynamicObjects()[0].get("id"));
        DynamicObject billObj = QueryServiceHelper.queryOne(context.getEarlyWarnContext().getEarlyWarn().getDataSourceId(), "creator.id,user.id", qFilter.toArray());
        receiverIds.add(billObj.getLong("creator.id"));
        long userId = billObj.getLong("user.id");
        // If the creator and the user are the same person, the id is added once, so the list holds
        // one or two ids.
        if(!receiverIds.contains(userId)){
            receiverIds.add(userId);
        }
        context.setReceiverIds(receiverIds);
    }
}
