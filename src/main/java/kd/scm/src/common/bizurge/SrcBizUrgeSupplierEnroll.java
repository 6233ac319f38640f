/*
 * Works out which suppliers named in a bid project's publish notice have not enrolled yet, and
 * sends them an enrollment reminder. It checks in order that bid opening has not happened, that
 * the source type is one of four bid types, and that tendertype is "2". Suppliers already enrolled
 * are then dropped. The send uses the notice bill loaded by project id, not the listed rows.
 */
package kd.scm.src.common.bizurge;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
* @description  寻源业务催办-供应商报名
*/
public class SrcBizUrgeSupplierEnroll implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;

@Override
public void queryUrgeMessage(ExtPluginContext context) {
    //判断是否开标，是否限制了供应商报名，是否在发布公告中邀请了供应商
    context.setEntityId("src_publishnotice");
    if(!BidOpenStatusEnums.NOOPEN.getValue().equals(context.getProjectObj().getString("openstatus"))) {
    	context.setVerifyOk(false);//已经开标
    	return;
    }

    // Only these four bid source types qualify. A project of any other source type, such as an
    // auction, gets verifyOk false.
    Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(new Long[]{SourceTypeEnums.BID.getId(), SourceTypeEnums.BID2.getId(),
        SourceTypeEnums.BID3.getId(),SourceTypeEnums.BID4.getId()});
    if(!sourceTypeSet.contains(context.getProjectObj().getLong("sourcetype.id"))){
    	context.setVerifyOk(false);//当前业务只有招标项目才显示供应商报名催办
        return;
    }
    if(!"2".equals(context.getProjectObj().getString("tendertype"))) {
    	context.setVerifyOk(false);//没有限制供应商报名
        return;
    }
    
	//查询所有发布公告中的供应商
    DynamicObjectCollection supRows = SrcBizUrgeUtils.getNoticeSuppliers(context.getProjectId());
    if(null == supRows || supRows.size() == 0) {
    	context.setVerifyOk(false);//发布公告中没有供应商
    	return;
    }
    
    //过滤已经报名和在发布范围的中的供应商
    List<DynamicObject> supList = new ArrayList<DynamicObject>(supRows.size());
    Set<Long> supplierSet = SrcBizUrgeUtils.getEnrollSupplierIds(context.getProjectId());

    // With no enrollments, every notice row is kept as is, duplicates included, because supList is
    // simply replaced by the collection.
    if(null == supplierSet || supplierSet.size() ==0) {
    	supList = supRows;
    }else {
    	for(DynamicObject supRow:supRows) {
    		// add returns true only for an id not yet in the set, which both skips enrolled
    		// suppliers and keeps only the first of repeated ones. Example: enrolled {10} with
    		// notice rows 10, 20, 20 gives one row, 20.
    		if(supplierSet.add(supRow.getLong("supplier.id"))){
    			supList.add(supRow);
    		}
    	}
    }
    
    // Returns without setting verifyOk false, unlike the earlier checks.
    if(null == supList || supList.size() == 0) {//所有的供应商都报名了
    	return;
    }
    
    context.setRows(supList.toArray(new DynamicObject[supList.size()]));
    
    //构建查询结果集
    SrcBizUrgeUtils.buildQueryResult(context,"supplier.id","supplier.name");
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("urgemessage");
	// The queried supplier rows are replaced by the publish-notice bill loaded by project id
	// before sending.
	context.setRows(new DynamicObject[]{BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_publishnotice")});
	SrcBizUrgeUtils.sendUrgeMessage(context);
}
}
