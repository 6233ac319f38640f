/*
 * Removes the current round's vendor detail records during the unaudit stage. It first reads the
 * round's purchase list rows for the project. It then deletes the matching src_quote_detailsf7
 * records, one supplier row at a time.
 */
package kd.scm.src.common.negopen.audithandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.src.common.negopen.ISrcNegUnAuditHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-删除厂商资料
 */
public class SrcNegDetailsDeleteHandler implements ISrcNegUnAuditHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 删除厂商资料
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		deleteNegDetails(context);
	}

	private void deleteNegDetails(SrcNegOpenContext context) {
		// 查询本轮次的采购清单
		QFilter qfilters = new QFilter("project", QCP.equals, context.getProjectId());
		qfilters.and("turns",QCP.equals, context.getTurns());
		DynamicObjectCollection purLists = QueryServiceHelper.query("src_purlistf7", "suppliertype,supplier.id",
				qfilters.toArray());

		// One delete is issued per purchase list row, so an empty list deletes nothing. A
		// duplicate supplier row issues a second delete that matches nothing.
		for (DynamicObject purList : purLists) {
			String supplierType = purList.getString("suppliertype");
			long supplier = purList.getLong("supplier.id");

			// 根据项目、供应商类型、供应商、轮次过滤
			QFilter qFilter = new QFilter("billid", QCP.equals, context.getProjectId());
			qFilter.and("suppliertype", QCP.equals, supplierType);
			qFilter.and("supplier", QCP.equals, supplier);
			qFilter.and("turns",QCP.equals, context.getTurns());
			
			 DeleteServiceHelper.delete("src_quote_detailsf7", qFilter.toArray());
		}
	}
}
