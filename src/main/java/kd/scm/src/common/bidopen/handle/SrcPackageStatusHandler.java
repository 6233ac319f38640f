/*
 * Marks both the technical and the business openings as done on every package matched by the
 * context's package filter. The package entity name comes from the bill's name map, and all its
 * fields are loaded. Each row is passed to updateTecOpenStatus and then to updateBizOpenStatus,
 * and the rows are saved in one call whose result goes onto the context. For the src_supplieropen
 * entity, the distinct package ids are also collected for a follow-up flag update.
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
 * <p>开启报价（报名）计划设置包的开启状态</p>
 */
public class SrcPackageStatusHandler implements ISrcBidOpenHandler {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1l;

    @Override
    public void process(SrcBidOpenContext context) {
        setPackageOpenStatus(context);
    }
    
    /**
     * <p>开启报价时，要同时开启商务标和技术标，所以要将对应包的技术标和商务标的开启状态设置为已开启</p>
     * 
     * @param context 开标上下文
     */
    protected void setPackageOpenStatus(SrcBidOpenContext context) {
        String bidopenpackage = (String) SrcBidOpenFacade.getBidOpenNameMap(context.getBillObj()).get("src_bidopenpackage");
        String selectFields = DynamicObjectUtil.getSelectfields(bidopenpackage, false);
        DynamicObject[] packageObjs = BusinessDataServiceHelper.load(bidopenpackage, selectFields, context.getPackageFilter().toArray());

        /* 检查是否为供应商报名，如果是则记录相关包的主键 */
    	// 加入Set防止多个同一包
        Set<Long> packageIds = new HashSet<>(packageObjs.length);
        
        for (DynamicObject packageObj : packageObjs) {
            // Both updates change the same in-memory row, and neither reaches storage until the
            // save below.
            SrcBidOpenFacade.updateTecOpenStatus(packageObj);
            SrcBidOpenFacade.updateBizOpenStatus(packageObj);
            
            if(bidopenpackage.equals("src_supplieropen")) {
            	// A package id shared by several rows is stored once in the set. For example,
            	// three rows on two packages give two ids.
            	packageIds.add(packageObj.getLong("package.id"));
            }
        }
        
        // The save is called even when no rows matched; in that case only the follow-up update is
        // skipped.
        Map<String, Object> resultMap = SrmCommonUtil.saveDynamicObject(bidopenpackage, packageObjs);
        context.setResultMap(resultMap);
        // 该处目前用于供应商报名状态更新
        if (packageIds.size() > 0) {
        	// The project id comes from the bill handed on. Only the "isallopen" flag is
        	// passed for the collected packages.
        	long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
        	SrcBidOpenFacade.updatePackageOpenStatus(projectId, packageIds, "isallopen");
        }
    }
}
