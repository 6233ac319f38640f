/*
 * Finds quote bills in the latest round of a bidding auction or vie project for suppliers not yet
 * logged with the initial operation, and sends them a reminder. The latest negotiation turn and
 * vie turn are read first. Operation logs for that turn pair give the set of suppliers to exclude.
 * The remaining quote bills become the rows, listed per supplier.
 */
package kd.scm.src.common.bizurge;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
* @description  寻源业务催办-供应商报价
*/
public class SrcBizUrgeSupplierVie implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;

@Override
public void queryUrgeMessage(ExtPluginContext context) {
	context.setEntityId("tnd_quotebill");
    long sourceTypeId = context.getProjectObj().getLong("sourcetype.id");
    // Any source type other than vie or electronic auction gets verifyOk false.
    if(SourceTypeEnums.VIE.getId() != sourceTypeId && SourceTypeEnums.ELECTRONIC_AUCTION.getId() != sourceTypeId) {
    	context.setVerifyOk(false);
        return;
    }
    
    // Only a project whose bidstatus equals the BIDDING value qualifies.
    if(!SrcVieStatusEnums.BIDDING.getValue().equals(context.getProjectObj().getString("bidstatus")) ) {
    	context.setVerifyOk(false);
    	return;
    }
    
    // The vie turn is looked up within the latest negotiation turn, so the two must be read in
    // this order.
    String turns = PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(context.getProjectId()));
    String vieTurns = PdsVieHelper.getLastVieTurns(context.getProjectId(),turns);
    
    QFilter viefilter = new QFilter("project",QCP.equals, context.getProjectId());
    viefilter.and("turns",QCP.equals,turns);
    viefilter.and("vieturns",QCP.equals,vieTurns);
    //已有initial操作记录的供应商不再催办
    viefilter.and("opkey",QCP.equals,"initial"); 
    DynamicObject[] vieRows = BusinessDataServiceHelper.load("pds_bizoperatelog", "supplier",viefilter.toArray());
    Set<Long> supplierSet = new HashSet<Long>();
    // Each log's supplier field may hold several suppliers; all of their ids are collected.
    for(DynamicObject vieRow:vieRows) {
    	supplierSet.addAll(MultiBasedataUtils.getBasedataIdSet(vieRow,"supplier"));
    }
    
    QFilter qfilter = new QFilter("project",QCP.equals, context.getProjectId());
    qfilter.and("turns",QCP.equals, turns);
    // The quote filter matches on turns only, not vieturns. An empty set excludes nobody.
    qfilter.and("supplier",QCP.not_in,supplierSet);
    
    DynamicObject[] quoteRows = PdsCommonUtils.loadBillObjsByQFilter("tnd_quotebill", qfilter);
	context.setRows(quoteRows);
	
	// Unlike most handlers here, finding no quote bill sets verifyOk false.
	if(null == context.getRows() || context.getRows().length == 0) {
		context.setVerifyOk(false);
		return;
	}
	
	SrcBizUrgeUtils.buildQueryResult(context, "supplier.id","supplier.name" );
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
	// The plan window comes from the first quote's createtime and deadline.
	if(null != context.getRows() && context.getRows().length > 0) {
		((Map)(context.getParamMap2().get("fieldid"))).put("begindate", context.getRows()[0].get("createtime"));
		((Map)(context.getParamMap2().get("fieldid"))).put("enddate", context.getRows()[0].get("deadline"));
	}
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("urgemessage");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}


}
