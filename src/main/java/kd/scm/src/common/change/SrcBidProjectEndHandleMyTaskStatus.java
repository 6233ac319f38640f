/*
 * Sets every src_memberclarify record of a terminating project to terminated, then reports success
 * and logs the message against the change object. Records that are already terminated are excluded
 * by the query. A repeated run therefore finds nothing to load and saves nothing.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.MyTaskStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 成员澄清表 中联动内容
 * 
 */
public class SrcBidProjectEndHandleMyTaskStatus implements IDataHandleService {

	private static final long serialVersionUID = 4779904550923800796L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		long projectId = bidChangeObj.getDynamicObject("project")
				.getLong("id");
		updateMyTaskStatus(projectId);
		String message = ResManager.loadKDString("变更成功",
				"SrcBidProjectEndHandleMyTaskStatus_0", "scm-src-common", new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}

	public void updateMyTaskStatus(long projectId) {
		QFilter qfilter = new QFilter("project", "=", projectId);
		// Filtering out terminated records limits the save to rows whose status actually changes.
		qfilter.and("entrystatus", "!=",
				MyTaskStatusEnums.TERMINATED.getValue());
		DynamicObject[] myTaskObjs = BusinessDataServiceHelper.load("src_memberclarify",
				"entrystatus", qfilter.toArray());
		// A null or empty result returns before any save.
		if (null == myTaskObjs || myTaskObjs.length == 0) {
			return;
		}
		for (DynamicObject myTaskObj : myTaskObjs) {
			myTaskObj.set("entrystatus",
					MyTaskStatusEnums.TERMINATED.getValue());
		}
		PdsCommonUtils.saveDynamicObjects(myTaskObjs);
	}

	/**
	 * Records the message against the change object through SrcBidChangeUtil.log.
	 */
	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
}
