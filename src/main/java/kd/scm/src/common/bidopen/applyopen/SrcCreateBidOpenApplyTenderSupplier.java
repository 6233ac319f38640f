/*
 * Copies the project's bid-open supplier rows, matched on billid, into the target's
 * "entryentity_sup" entry. Each source row becomes one new entry row carrying a running sequence.
 * If nothing matches, the entry is not touched.
 */
package kd.scm.src.common.bidopen.applyopen;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description 源项目 生成开标申请单页面
 */
public class SrcCreateBidOpenApplyTenderSupplier implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 设置开标投标供应商
		setTenderSupplier(context);
	}

	/**
	 * 设置开标投标供应商
	 *
	 * @param context
	 */
	public void setTenderSupplier(ExtPluginContext context) {
		final DynamicObject targetObj = context.getTargetObj();
		QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
		final DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter("src_bidopensupplier", qfilter);
		if (rows.length == 0) {
			return;
		}

		// All rows are loaded from the same entity, so the first row's property list serves for
		// each of them.
		final List<String> rowProperties = DynamicObjectUtil.getDynamicAllProperties(rows[0]);
		final DynamicObjectCollection newRows = targetObj.getDynamicObjectCollection("entryentity_sup");
		// With two supplier rows, the copies get sequence 1 and 2. The "_sup" suffix goes to the
		// copy helper with every row.
		int seq = 1;
		for (final DynamicObject row : rows) {
			final DynamicObject newRow = newRows.addNew();
			PdsCommonUtils.copyDynamicObjectValue(row, newRow, rowProperties, Collections.emptySet(), seq++, "_sup");
		}
	}
}
