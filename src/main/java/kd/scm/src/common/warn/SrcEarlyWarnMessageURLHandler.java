/*
 * Attaches a message info to the warning whose PC and mobile content URLs both point to the bill
 * in the context. The URL is built from the bill's entity name and primary key.
 */
package kd.scm.src.common.warn;

import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsUrlUtil;
import kd.scm.pds.common.warn.IPdsEarlyWarnHandler;
import kd.scm.pds.common.warn.PdsEarlyWarnContext;

/**
 * 消息单据跳转URL处理辅助类
 */
public class SrcEarlyWarnMessageURLHandler implements IPdsEarlyWarnHandler {

    /** 序列号 */
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsEarlyWarnContext context) {
        
        // Without a bill there is nothing to link to, so no message info is set.
        if(context.getDynamicObject() == null) {
            return;
        }
        EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();
        
        long pkValue = SrmCommonUtil.getPkValue(context.getDynamicObject());
        StringBuilder url = new StringBuilder();
        
        // The entity type name and the primary key together identify the bill page that the URL
        // opens.
        url.append(PdsUrlUtil.getUrl(context.getDynamicObject().getDataEntityType().getName(), pkValue));
        
        messageInfo.setContentUrl(url.toString());
        messageInfo.setMobContentUrl(url.toString());
        
        context.setMessageInfo(messageInfo);
    }
   
    
}
