/*
 * Carries a project's termination type onto its src_negotiatebill bills. handle reads biztype from
 * the src_projectend record whose parentid is the change's primary key, and falls back to the
 * closed status when the record or value is missing. It passes the type to updateNegotiateStatus,
 * which sets each bill's bizstatus to that type and its billstatus to audited, then saves the
 * bills. Success is reported and logged against the change object.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 再谈判单状态联动为项目终止类型
 */
public class SrcBidProjectEndHandleNegotiateStatus implements IDataHandleService {

	

	private static final long serialVersionUID = 4779904550923800713L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = bidChangeObj.getDynamicObject("project").getLong("id");
        String bizType = null;
        DynamicObject projectEndObj = BusinessDataServiceHelper.loadSingle("src_projectend", 
        	"biztype,currentnode", new QFilter[] {
        		new QFilter("parentid", "=", String.valueOf(bidChangeObj.getPkValue()))});
        if (null != projectEndObj) {
            bizType = projectEndObj.getString("biztype");
        }
        // Covers both a missing projectend record and a blank biztype, so the bills never receive
        // a null or blank status.
        if (null == bizType || "".equals(bizType.trim())) {
            bizType = ProcessStatusEnums.CLOSED.getValue();
        }
        updateNegotiateStatus(projectId, bizType);
        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandleNegotiateStatus_0",
                "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        handleLog(handleEvent,message);
        return result;
	}

	public void updateNegotiateStatus(long projectId, String bizType) {
		QFilter qFilter = new QFilter("project", "=", projectId);
		// The existence check skips the load when the project has no negotiation bills. The length
		// check below covers a load that still returns nothing.
		if(!QueryServiceHelper.exists("src_negotiatebill", qFilter.toArray())) {
			return;
		}
		DynamicObject[] billObjs = BusinessDataServiceHelper.load("src_negotiatebill", "billstatus,bizstatus", qFilter.toArray());
		if(billObjs.length == 0) {
			return;
		}
		
		for (DynamicObject billObj : billObjs) {
			// Every bill of the project is updated, whatever its current statuses.
			billObj.set("bizstatus", bizType);
			billObj.set("billstatus", SrcProjectEnum.AUDIT.getCode());
		}
		
		PdsCommonUtils.saveDynamicObjects(billObjs);
	}
	
	/**
	 * Records the message against the change object through SrcBidChangeUtil.log.
	 */
	public void handleLog(HandleEvent handleEvent,String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange,message);
	}
}
