/*
 * Copies the project's member-clarification rows into the target's "entryentity_man" entry, adding
 * one new entry row per loaded row. If the project has no such rows, the target is left unchanged.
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
public class SrcCreateBidOpenApplyProjectMan implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 设置开标项目成员
		setProjectMan(context);
	}

	/**
	 * 设置开标项目成员
	 *
	 * @param context
	 */
	public void setProjectMan(ExtPluginContext context) {
		final DynamicObject targetObj = context.getTargetObj();
		// Member rows are matched on their "project" field rather than "billid", unlike the
		// package and supplier copies.
		QFilter qfilter = new QFilter("project", "=", context.getProjectId());
		final DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter("src_memberclarify", qfilter);
		if (rows.length == 0) {
			return;
		}

		// The field list comes from the first loaded row and is applied to every row of the same
		// entity.
		final List<String> rowProperties = DynamicObjectUtil.getDynamicAllProperties(rows[0]);
		final DynamicObjectCollection newRows = targetObj.getDynamicObjectCollection("entryentity_man");
		// Numbering starts at 1 for the first copied member and rises by one each time. The "_man"
		// suffix is handed to the copy helper with each row.
		int seq = 1;
		for (final DynamicObject row : rows) {
			final DynamicObject newRow = newRows.addNew();
			PdsCommonUtils.copyDynamicObjectValue(row, newRow, rowProperties, Collections.emptySet(), seq++, "_man");
		}
	}
}
