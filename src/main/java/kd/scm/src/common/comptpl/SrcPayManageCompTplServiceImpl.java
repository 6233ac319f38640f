/*
 * Shows the payment entry component only on audited bills. After the base class handles a property
 * change, a change to billstatus adds or removes that component. isShowComponent applies the same
 * test, comparing billstatus with the audit status value.
 */
package kd.scm.src.common.comptpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcPayManageCompTplServiceImpl extends PdsCompTplServiceImpl {

	@Override
	public void propertyChanged(PdsCompTplContext context) {
		// The base class runs first, before the payment entry component is added or removed.
		super.propertyChanged(context);
		PropertyChangedArgs e = context.getPropertyChangeArgs();
		String propertyName = e.getProperty().getName();
		switch (propertyName) {
		case "billstatus":
			boolean isAudit = checkPayManageIsAudit();
			if (isAudit) {
				addComponent("src_paymanage_entry");
			} else {
				removeComponent("src_paymanage_entry");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isShowComponent(String compKey) {
		boolean isAudit = checkPayManageIsAudit();
		switch (compKey) {
		case "src_paymanage_entry":
			if (isAudit) {
				return true;
			}
			return false;
		default:
			return super.isShowComponent(compKey);
		}
	}

	/**
	 * 校验单据是否已审核
	 */
	private boolean checkPayManageIsAudit() {
		boolean isAudit = false;
		DynamicObject dataentity = getModel().getDataEntity(true);
		// Any status other than the audit value gives false.
		String billStatus = dataentity.getString("billstatus");

		if (StringUtils.equals(BillStatusEnum.AUDIT.getVal(), billStatus)) {
			isAudit = true;
		}
		return isAudit;
	}
}
