/*
 * Marks the aptitude review as opened on each package matched by the context's package filter. The
 * package entity name is looked up from the bill, all its fields are loaded, and each row goes
 * through SrcBidOpenFacade.updateAptOpenStatus. The rows are then saved in one call, and the
 * result is placed on the context. When the entity is src_supplieropen, the distinct package ids
 * are also collected and passed with the isaptopen flag to updatePackageOpenStatus.
 */
package kd.scm.src.common.bidopen.handle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;

/**
 * <p>开启报价（报名）计划开启资质性</p>
 * 
 */
public class SrcPackageAptStatusHandler implements ISrcBidOpenHandler {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1l;

    @Override
    public void process(SrcBidOpenContext context) {
        setPackageOpenStatus(context);
    }
    
    /**
     * <p>开启资质性审查时，要将包的资质性审查开启状态设置为已开启</p>
     * 
     * @param context 开标上下文
     */
    protected void setPackageOpenStatus(SrcBidOpenContext context) {
        // The entity to load is found at run time in the bill's name map under the key
        // src_bidopenpackage, so this code serves whichever package entity the bill maps to.
        String bidopenpackage = (String) SrcBidOpenFacade.getBidOpenNameMap(context.getBillObj()).get("src_bidopenpackage");
        String selectFields = DynamicObjectUtil.getSelectfields(bidopenpackage, false);
        DynamicObject[] packageObjs = BusinessDataServiceHelper.load(bidopenpackage, selectFields, context.getPackageFilter().toArray());

        /* 检查是否为供应商报名，如果是则记录相关包的主键 */
        // 加入Set防止多个同一包
        Set<Long> packageIds = new HashSet<>(packageObjs.length);
        
        for (DynamicObject packageObj : packageObjs) {
            SrcBidOpenFacade.updateAptOpenStatus(packageObj);
            
            // The check depends only on the entity name. For src_supplieropen every row adds its
            // package id, and for any other entity no row does.
            if(bidopenpackage.equals("src_supplieropen")) {
            	// 该处目前用于供应商报名状态更新
                packageIds.add(packageObj.getLong("package.id"));
            }
        }
        
        // The save runs even when no rows matched; only the follow-up flag update depends on
        // collected ids.
        Map<String, Object> resultMap = SrmCommonUtil.saveDynamicObject(bidopenpackage, packageObjs);
        context.setResultMap(resultMap);
        // 该处目前用于供应商报名状态更新
        if (packageIds.size() > 0) {
        	// Here the project id comes from the form view's data entity, not from the bill held
        	// on the context.
        	long projectId = SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity());
        	SrcBidOpenFacade.updatePackageOpenStatus(projectId, packageIds, "isaptopen");
        }
    }
    
}
