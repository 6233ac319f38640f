/*
 * Records how a change bill differs from the stored expert. The stored "src_expert" record is the
 * old side and the bill in the context is the new side. Header and entry differences come from
 * SrcExpertChangeUtils and are merged into one list. The bill's "entrychange" table is rebuilt
 * from that list with a display title per row, and the bill is saved.
 */
package kd.scm.src.common.expertchange;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;

/**
 * 变更信息比较，生成差异字段信息
 *
 */

public class SrcExpertChangeDataDiff implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// The old side is loaded fresh from the database through the bill's expert reference, so
		// any unsaved edits to the expert are not part of the comparison.
		DynamicObject oldObj = BusinessDataServiceHelper.loadSingle(context.getBillObj().getLong("expert.id"), "src_expert");
		DynamicObject newObj = context.getBillObj();
		List<String> properties = SrcExpertChangeUtils.getObjectProperties(oldObj);
		// Property types are read from the change bill's entity and passed to both comparisons.
		Map<String, String> proTypeMap = PdsMetadataUtil.getProTypeMap(context.getBillObj().getDataEntityType().getName(), true);
		// 比较单据头字段变更
		List<Map<String, Object>> changeList = SrcExpertChangeUtils.compareObjectDataDiff(context, oldObj, newObj, properties, proTypeMap);
		// 比较分录字段变更 - 所有分录查找
		List<Map<String, Object>> entryChangeList = SrcExpertChangeUtils.compareEntryDataDiff(context, oldObj, newObj, Collections.emptyList(),
				proTypeMap);
		// 合并
		changeList.addAll(entryChangeList);
		// 存储
		DynamicObjectCollection rows = newObj.getDynamicObjectCollection("entrychange");
		// Existing change rows are cleared first, so running the check again replaces the log
		// instead of adding to it.
		rows.removeAll(rows);
		// 存储日志记录
		for (Map<String, Object> changeMap : changeList) {
			DynamicObject row = rows.addNew();
			// Added rows carry "1" and deleted rows "2" (see the entry comparison); maps with no
			// changetype, such as plain field edits, are stored as "3".
			row.set("changetype", PdsCommonUtils.object2String(changeMap.get("changetype"), "3"));
			row.set("fieldid", changeMap.get("fieldid"));
			// The stored name is a title built from entity name, row number and field label, not
			// the bare field key.
			row.set("fieldname", getFieldName(context, changeMap));
			row.set("oldvalue", changeMap.get("oldvalue"));
			row.set("newvalue", changeMap.get("newvalue"));
		}
		PdsCommonUtils.saveDynamicObjects(newObj);
	}

	/**
	 * 字段名称显示
	 *
	 * @param context
	 * @param changeMap
	 * @return
	 */
	public String getFieldName(ExtPluginContext context, Map<String, Object> changeMap) {
		// An explicit fieldname (as on added or deleted entry records) is used as it is; otherwise
		// the label comes from the view control.
		String fieldName = PdsCommonUtils.object2String(changeMap.get("fieldname"), "");
		if (StringUtils.isBlank(fieldName)) {
			String fieldId = PdsCommonUtils.object2String(changeMap.get("fieldid"), "");
			String[] fieldIds = fieldId.split("\\|");
			// For entry fields the id is "entry|field", so "eduentry|school" looks up control
			// "school"; header ids have no bar and are used whole.
			if (fieldIds.length > 1) {
				fieldId = fieldIds[1];
			}
			Control control = context.getView().getControl(fieldId);
			fieldName = PdsMetadataUtil.getFieldDisplayName(control);
		}
		StringBuilder title = new StringBuilder();
		// Entity name and row number are added only when the map has them, so header changes show
		// just the field label.
		if (null != changeMap.get("entityname")) {
			title.append(changeMap.get("entityname")).append("-->");
		}
		// For example entityname "Education", index 2 and label "School" give
		// "Education-->第2行-->School", with the two fragments loaded as translatable text.
		if (null != changeMap.get("index")) {
			// 翻译 第 行-->
			title.append(ResManager.loadKDString("第", "SrcExpertChangeDataDiff_0", "scm-src-common", new Object[0])).append(changeMap.get("index"))
					.append(ResManager.loadKDString("行-->", "SrcExpertChangeDataDiff_1", "scm-src-common", new Object[0]));
		}
		// When neither the map nor the control gives a name, the title ends with whatever
		// getFieldDisplayName returns.
		title.append(fieldName);
		return title.toString();
	}
}
