/*
 * Serves the bid document form. When issplitdoc changes and a template is set, the components are
 * cleared and reloaded from that template so that visibility is checked again. The split-document
 * component is shown only when issplitdoc is set. Manage type "3" shows the item supplier
 * component, and any other value shows the invite component.
 */
package kd.scm.src.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

/**
 * @description 招标文件组件模板服务
 */
public class SrcBidDocCompTplServiceImpl extends PdsCompTplServiceImpl {  
	@Override
	public void propertyChanged(PdsCompTplContext context) {
		super.propertyChanged(context);

		PropertyChangedArgs e = context.getPropertyChangeArgs();
		String key = e.getProperty().getName();
		switch (key) {
		// Nothing happens without a template, so the current components stay.
		case "issplitdoc":
			Object template = this.getModel().getValue("template");
			if (template != null) {
				DynamicObject templateObj = (DynamicObject) template;
				super.clearComponents();
				loadComponents(templateObj);
			}
			break;
		}
	}
	
	
	@Override
	public boolean isShowComponent(String compKey) {
		String manageType = this.getModel().getDataEntity().getString("managetype");
		switch (compKey) {
		case "src_biddoc_tnd":
			boolean flag = this.getModel().getDataEntity().getBoolean("issplitdoc");
			if (!flag) {
				return false;
			}break;
		// The returned value bypasses the base visibility check, while src_itemsupplier under
		// manage type "3" still defers to the base.
		case "src_supplier_invite":
			if(!"3".equals(manageType)) {
				return true;
			}else {
				return false;
			}
		case "src_itemsupplier":
			if("3".equals(manageType)) {
				break;
			}else {
				return false;
			}
		}
		return super.isShowComponent(compKey);
	}
	
	@Override
	public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach){
		return super.isDoCompOperation(operateKey, entityKey, isAttach);
	}
	
}
