/*
 * Makes the expert evaluation form save its components before pushing or withdrawing an
 * evaluation, and cancels the operation if that save fails. Changing the score type clears every
 * loaded component and reloads them from the bill's template. The evaluation detail, opinion and
 * result components show only after the evaluation has been pushed.
 */
package kd.scm.src.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcExpertEvaluateCompTplServiceImpl extends PdsCompTplServiceImpl {

	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
		final String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
		switch (opKey) {
		case "pushevaluate":
		case "unpushevaluate":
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

	@Override
	public void propertyChanged(PdsCompTplContext context) {
		initParam(context);
		PropertyChangedArgs e = context.getPropertyChangeArgs();
		String key = e.getProperty().getName();
		switch (key) {
		// 修改评审类型，调整组件
		case "scoretype":
			// With no template selected the current components stay as they are; either way the
			// base class still handles the change.
			Object template = getModel().getValue("template");
			if (template != null) {
				DynamicObject templateObj = (DynamicObject) template;
				super.clearComponents();
				loadComponents(templateObj);
			}
			break;
		}
		super.propertyChanged(context);
	}
	
	@Override
	public boolean isShowComponent(String compKey) {
		switch (compKey) {
		case "src_evaluatedetail":
		case "src_evaluateopinion":
		case "src_evaluateresult":
			return getModel().getDataEntity().getBoolean("isevaluatepush");
		default:
			return super.isShowComponent(compKey);
		}
	}

}
