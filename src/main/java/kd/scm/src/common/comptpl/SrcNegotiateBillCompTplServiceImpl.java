/*
 * Keeps the negotiation bill's components in step with its negotiation and replenish types and
 * prepares the bill before saving. Changing either type clears the components and reloads them
 * from the selected template. On save or submit the rich text editor's text is copied into content
 * and opentype gets a default for online bidding. Only then does the component operation with the
 * same key run, and the bill operation is cancelled if it fails.
 */
package kd.scm.src.common.comptpl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;

import org.apache.commons.lang.StringUtils;

public class SrcNegotiateBillCompTplServiceImpl extends PdsCompTplServiceImpl {

	@Override
	public void beforeBindData(PdsCompTplContext context) {
		super.beforeBindData(context);
	}

	/**
	 * Property changes are handled only here and are not passed on to the base class.
	 */
	@Override
	public void propertyChanged(PdsCompTplContext context) {
		initParam(context);
		PropertyChangedArgs evt = context.getPropertyChangeArgs();
		negTypeChange(evt);
	}

	private void negTypeChange(PropertyChangedArgs evt) {
		String fieldName = evt.getProperty().getName();
		switch (fieldName) {
			case "negotiatetype":
			case "replenishtype":
				Object template = getModel().getValue("template");
				if (template != null) {
					DynamicObject templateObj = (DynamicObject) template;
					clearComponents();
					loadComponents(templateObj);
				}
				break;
		}
	}


	@Override
	public void beforeDoOperation(PdsCompTplContext context) {
		initParam(context);
		BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (operateKey) {
			case "save":
			case "submit":
				getRichTextValue();
				setNegTypeDefaultValue();
				doSaveOrSubmitOperation(evt);
				break;
			// Delete is neither handled here nor passed to the base class.
			case "delete":
				break;
			default:
				super.beforeDoOperation(context);
				break;
		}
	}


	private void doSaveOrSubmitOperation(BeforeDoOperationEventArgs args){
		String key = ((AbstractOperate)args.getSource()).getOperateKey();
		boolean isSuccess = doOperation(key);
		if (!isSuccess) {
			args.setCancel(true);
		}
	}

	private void getRichTextValue(){
		// The editor text overwrites content on every save or submit.
		RichTextEditor richTextEditor = this.getView().getControl("richtexteditorap");
		String text = richTextEditor.getText();
		this.getModel().setValue("content",text);
	}

	/**
	 * 在线竞价谈判类型下开启方式为空时，赋值默认值
	 */
	private void setNegTypeDefaultValue(){
		String negotiateType = this.getModel().getDataEntity().getString("negotiatetype");
		// opentype is set to 1 only when it is null and the negotiation type equals the online
		// bidding value; a value already chosen is kept.
		if (StringUtils.equals(SrcNegotiatetypeEnums.ONLINE_VIE.getValue(),negotiateType)
				&& Objects.isNull(this.getModel().getValue("opentype"))){
			this.getModel().setValue("opentype","1");
		}
	}

}
