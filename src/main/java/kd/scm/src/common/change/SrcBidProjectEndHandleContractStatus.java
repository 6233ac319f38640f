/*
 * On project termination, sets every entry of the project's src_contract bill to terminated and
 * logs the outcome against the change object. The handler first resolves a termination type from
 * the src_projectend record whose parentid is the change's primary key. It defaults to the closed
 * status when no record is found or the type is blank, then passes the type with the project id to
 * updateContractStatus. The change is always reported as successful.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 修改合同履约计划的项目状态为已终止
 */
public class SrcBidProjectEndHandleContractStatus implements IDataHandleService {

	
	
	private static final long serialVersionUID = 4779904550923800796L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = bidChangeObj.getDynamicObject("project").getLong("id");
        String bizType = null;
        DynamicObject projectEndObj = BusinessDataServiceHelper.loadSingle("src_projectend", "biztype,currentnode", new QFilter[] {
        	new QFilter("parentid", "=", String.valueOf(bidChangeObj.getPkValue()))});
        if(null != projectEndObj) {
        	bizType = projectEndObj.getString("biztype");
        } 
        // Covers both a missing projectend record and a blank biztype, so the value passed on is
        // never null or blank.
        if(null == bizType || "".equals(bizType.trim())) {
        	bizType = ProcessStatusEnums.CLOSED.getValue();
        }
        updateContractStatus(projectId, bizType);
        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandleContractStatus_0",
                "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        handleLog(handleEvent,message);
        return result;
	}

	public void updateContractStatus(long projectId, String bizType) {
		// The contract bill is looked up under the project's id. A project without one, or whose
		// bill has no entries, is left unchanged and nothing is saved.
		if(!QueryServiceHelper.exists("src_contract", projectId)) {
			return;
		}
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_contract");
		DynamicObjectCollection purlistObjs = billObj.getDynamicObjectCollection("entryentity");
		
		if(null == purlistObjs || purlistObjs.size() == 0) {
			return;
		}
		for (DynamicObject purlistObj : purlistObjs) {
			// Every entry is set to terminated, whatever its current status.
			purlistObj.set("entrystatus", ProjectStatusEnums.TERMINATED.getValue());
		}
		
		PdsCommonUtils.saveDynamicObjects(new DynamicObject[] { billObj });
	}
	
	/**
	 * Records the message against the change object through SrcBidChangeUtil.log.
	 */
	public void handleLog(HandleEvent handleEvent,String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange,message);
	}
}
