/*
 * Before a contract is synced to the external system, initializes the source project from the bill
 * and then updates the project's flow status from the contract, in that order.
 */
package kd.scm.src.common.extplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcProjectInitUtil;

/**
 * 
* @Description:合同同步外系统之前运行的方法
 */
public class SrcContractExoSysBeforeHandler implements IExtPluginHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		DynamicObject billObj = context.getBillObj();
		SrcProjectInitUtil.initProject(billObj);
		SrcProjectInitUtil.updateProjectFlowStatusByContract(billObj);
		
	}

}
