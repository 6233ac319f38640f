/*
 * Closes the project's invitation letters and win notices that still have confirmation status "A".
 * Each closed record is stamped with the current time as its confirmation date. The handler then
 * reports success and logs it against the change object. Both entity types go through the same
 * updateInviteLetter routine, letters first.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 关闭项目下待确认的邀请函和中标通知书
 * 
 */
public class SrcBidProjectEndHandleInviteLetter implements IDataHandleService {

	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		long projectId = bidChangeObj.getDynamicObject("project")
				.getLong("id");
		updateInviteLetter("tnd_inviteletter", projectId);
		updateInviteLetter("tnd_winnotice", projectId);

		String message = ResManager.loadKDString("变更成功",
				"SrcBidProjectEndHandleInviteLetter_0", "scm-src-common", new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}

	public void updateInviteLetter(String entityName, long projectId) {
		QFilter qfilter = new QFilter("project", "=", projectId);
		// Only records whose cfmstatus is "A" are selected, so records in any other status keep
		// both their status and their date.
		qfilter.and("cfmstatus", "=", "A");
		DynamicObject[] inviteObjs = BusinessDataServiceHelper.load(entityName,
				"cfmstatus,cfmdate", qfilter.toArray());
		// Nothing is saved when no record matches.
		if(inviteObjs.length == 0) {
			return;
		}
		for (DynamicObject inviteObj : inviteObjs) {
			inviteObj.set("cfmstatus", ProjectStatusEnums.CLOSED.getValue());
			// The confirmation date marks when the record was closed, and TimeServiceHelper.now()
			// is called once for each record.
			inviteObj.set("cfmdate", TimeServiceHelper.now());
		}
		PdsCommonUtils.saveDynamicObjects(inviteObjs);
	}

	/**
	 * Records the message against the change object through SrcBidChangeUtil.log.
	 */
	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
}
