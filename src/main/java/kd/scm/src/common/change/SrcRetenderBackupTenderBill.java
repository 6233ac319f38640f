/*
 * Handles the backup step of a retender change. It reads the "src_retender" component through
 * getCompObj and calls backupTenderBill only when isreturnbid is set. Either way it returns a new
 * default HandleResult.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;

/**
 *  重新投标-备份供应商标书
 */
public class SrcRetenderBackupTenderBill implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();

		DynamicObject compObj = getCompObj(handleEvent, "src_retender");
		// If technical bids are not being returned, nothing is backed up.
		if (!compObj.getBoolean("isreturnbid")) {
			return result;
		}
		backupTenderBill(handleEvent);
		return result;
	}

	/**
	 * 备份供应商标书
	 */
	public void backupTenderBill(HandleEvent handleEvent) {
	}
}
