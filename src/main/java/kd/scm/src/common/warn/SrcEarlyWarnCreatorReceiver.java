/*
 * Sets the warning's receivers to the creator of the first bill in the context. The creator is
 * read from the warning's data source entity by bill id, and nothing is set when no bills are
 * passed.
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
 * 创建者预警事件的处理辅助类
 */
public class SrcEarlyWarnCreatorReceiver implements IPdsEarlyWarnHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsEarlyWarnContext context) {
        
        if(context.getDynamicObjects() == null || context.getDynamicObjects().length == 0){
            return;
        }
        List<Long> receiverIds = new ArrayList<>(1);
        // Only the first object's id is used, so the list always holds exactly one receiver.
        QFilter qFilter = new QFilter("id","=", context.getDynamicObjects()[0].get("id"));
        DynamicObject billObj = QueryServiceHelper.queryOne(context.getEarlyWarnContext().getEarlyWarn().getDataSourceId(), "creator.id", qFilter.toArray());
        receiverIds.add(billObj.getLong("creator.id"));
        context.setReceiverIds(receiverIds);
    }

}
