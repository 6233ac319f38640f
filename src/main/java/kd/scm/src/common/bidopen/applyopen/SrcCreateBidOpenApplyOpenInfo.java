/*
 * Copies every bid-open package row whose billid equals the project id into the target's
 * "entryentity_open" entry, adding one new entry row per loaded row. If no rows match, the entry
 * is left untouched.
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
 public class SrcCreateBidOpenApplyOpenInfo implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 设置开标开标信息
		setOpenInfo(context);
	}

	/**
	 * 设置开标开标信息
	 *
	 * @param context
	 */
	public void setOpenInfo(ExtPluginContext context) {
		final DynamicObject targetObj = context.getTargetObj();
		QFilter qfilter = new QFilter("billid", "=", context.getProjectId());
		final DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter("src_bidopenpackage", qfilter);
		if (rows.length == 0) {
			return;
		}
		
		// One property list, taken from the first row, is used for all rows; every row comes from
		// the same entity.
		final List<String> rowProperties = DynamicObjectUtil.getDynamicAllProperties(rows[0]);
		final DynamicObjectCollection newRows = targetObj.getDynamicObjectCollection("entryentity_open");
		// The sequence starts at 1 and rises by one per copied row, so three package rows get 1, 2
		// and 3. The "_open" suffix is passed to the copy helper with each row.
		int seq = 1;
		for (final DynamicObject row : rows) {
			final DynamicObject newRow = newRows.addNew();
			PdsCommonUtils.copyDynamicObjectValue(row, newRow, rowProperties, Collections.emptySet(), seq++, "_open");
		}
	}
}
