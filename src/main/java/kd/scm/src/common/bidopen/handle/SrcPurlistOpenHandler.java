/*
 * Opens the purchase list entries matched by the context's purlist filter. Each loaded
 * src_purlistf7 row gets entrystatus OPENED, or DISCARDED if its isdiscarded flag is set. All rows
 * are then saved together, and the save result is stored on the context.
 */
package kd.scm.src.common.bidopen.handle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * <p>开启报价计划开启清单</p>
 * 
 */
public class SrcPurlistOpenHandler implements ISrcBidOpenHandler {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1l;

    @Override
    public void process(SrcBidOpenContext context) {
        openPurlist(context);
    }
    
    /**
     * 开启清单；根据条件筛选出对应的清单，并将状态置为已开标
     * 
     * @param context 开标上下文
     */
    protected void openPurlist(SrcBidOpenContext context) {
        // Only project, isdiscarded and entrystatus are loaded: the flag drives the choice and
        // entrystatus is the field written.
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7",
                "project,isdiscarded,entrystatus", context.getPurlistFilter().toArray());
        // 如果列表为空，提前返回       
        if(null == purlistObjs ||  purlistObjs.length == 0) {
        	// When no rows match, nothing is saved and the context's result map stays as it was.
        	return;
        }
        for (DynamicObject purlistObj : purlistObjs) {
            // Discarded rows are still written rather than skipped, so every loaded row ends with
            // one of the two statuses.
            if(!purlistObj.getBoolean("isdiscarded")) {
                purlistObj.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
            } else {
                purlistObj.set("entrystatus", ProjectStatusEnums.DISCARDED.getValue());
            }
        }

        Map<String, Object> resultMap = SrmCommonUtil.saveDynamicObject(
                "src_purlistf7", purlistObjs);
        
        // The save result replaces any result map set earlier on the context.
        context.setResultMap(resultMap);
    }
}
