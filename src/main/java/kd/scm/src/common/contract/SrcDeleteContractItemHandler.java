/*
 * Deletes every contract item of the project, matched by its project field, each time the handler
 * runs, whatever the context's purchase-list ids are.
 */
package kd.scm.src.common.contract;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 清理项目的合同项
 *
 */
public class SrcDeleteContractItemHandler implements ISrcDecisonToContractHandler {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		deleteContractItem(context);
	}
	
	protected void deleteContractItem(ExtPluginContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qFilters = new QFilter("project", "=", projectId);
		DeleteServiceHelper.delete("src_contractitem", qFilters.toArray());
	}

}
