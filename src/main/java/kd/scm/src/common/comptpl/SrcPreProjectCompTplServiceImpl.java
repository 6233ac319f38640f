/*
 * Makes submit on the pre-project form save its components first and cancels the submit if that
 * save fails; submit then skips the base class, while every other operation goes to it.
 */
package kd.scm.src.common.comptpl;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcPreProjectCompTplServiceImpl extends PdsCompTplServiceImpl {

	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
		final String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		switch (opKey) {
		case "submit":
			boolean isSuccess = doOperation("save");
			if (!isSuccess) {
				beforeDoOperation.setCancel(true);
			}
			break;
		default:
			super.beforeDoOperation(context);
			break;
		}
	}
}
