/*
 * Chooses between two supplier components by the bill's managetype: value 3 shows src_itemsupplier
 * and hides src_supplier_invite, and any other value, including null, does the reverse.
 */
package kd.scm.src.common.comptpl;

import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcInviteSupplierCompTplServiceImpl extends PdsCompTplServiceImpl{

	@Override
	public boolean isShowComponent(String compKey) {
		String manageType = this.getModel().getDataEntity().getString("managetype");
		switch (compKey) {
		case  "src_supplier_invite":
			if(!"3".equals(manageType)) {
				return true;
			}
			return false;
		case "src_itemsupplier":
			if("3".equals(manageType)) {
				return true;
			}
			return false;
		default:
			return super.isShowComponent(compKey);
		}
	}
}
