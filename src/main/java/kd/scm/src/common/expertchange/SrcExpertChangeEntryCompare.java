/*
 * Compares every entry table between the original object (context project object) and the
 * submitted bill (context bill object) row by row. Old rows are keyed by their own id. New rows
 * are keyed by their "<entry>_entryid" link when it is positive, otherwise by their own id, so
 * copied rows line up with their sources. The union of keys is walked once per key. Edited rows
 * add per-field records, added or deleted rows add one summary record, and the full list goes into
 * the context's attach list.
 */
package kd.scm.src.common.expertchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 分录项值差异比较
 *
 */
public class SrcExpertChangeEntryCompare implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 *
	 * @see kd.scm.pds.common.extplugin.IExtPluginHandler#process(kd.scm. pds.common.extplugin.ExtPluginContext)
	 */
	@Override
	public void process(ExtPluginContext context) {
		// 变更信息对比
		compareEntryDataDiff(context);
	}

	/**
	 * 分录数据变更对比
	 *
	 * @param context
	 */
	public void compareEntryDataDiff(ExtPluginContext context) {
		List<Map<String, Object>> changeList = new ArrayList<>(32);
		// 处理分录信息的整行对比，需要区分原始数据有记录和无记录两种场景
		for (String entityKey : context.getEntryKeys()) {
			// 拆解key
			String[] entityKeys = entityKey.split("\\|");
			// For entry key "eduentry|Education" this gives "eduentry_entryid", the column that
			// links a copied row to its source row.
			String entryIdField = new StringBuilder().append(entityKeys[0]).append('_').append("entryid").toString();
			// 1.获取提交表单和项目上的分组集合
			DynamicObjectCollection oldRows = context.getProjectObj().getDynamicObjectCollection(entityKeys[0]);
			DynamicObjectCollection newRows = context.getBillObj().getDynamicObjectCollection(entityKeys[0]);
			// 跳过提交表单和项目都无数据记录
			if (oldRows.size() == 0 && newRows.size() == 0) {
				// Tables empty on both sides are skipped before any property lookup, so properties
				// is never read for them.
				continue;
			}
			// 对象属性集合
			List<String> properties = null;
			// 2.1 根据分录ID进行分组
			Map<Long, DynamicObject> oldMap = new HashMap<Long, DynamicObject>();
			if (oldRows.size() > 0) {
				// If two rows share an id only the first is kept, so each key maps to exactly one
				// row.
				oldMap = oldRows.stream().collect(Collectors.groupingBy(e -> e.getLong("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
				// 同时取得属性集合，用于遍历处理
				properties = SrcExpertChangeUtils.getEntryProperties(oldRows.get(0));
			}
			// 2.2 根据关联分录ID进行分组，无关联分录以自身ID为关联ID
			Map<Long, DynamicObject> newMap = new HashMap<Long, DynamicObject>();
			if (newRows.size() > 0) {
				// A new row with link 500 and id 900 is filed under 500 and meets old row 500; an
				// unlinked new row is filed under its own id and so counts as added.
				newMap = newRows.stream().collect(Collectors.groupingBy(e -> e.getLong(entryIdField) > 0L ? e.getLong(entryIdField) : e.getLong("id"),
						Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
				// 同时取得属性集合，用于遍历处理
				if (null == properties) {
					// Properties come from the first old row, or from the first new row when the
					// old side is empty; every row in the table is compared with this one list.
					properties = SrcExpertChangeUtils.getEntryProperties(newRows.get(0));
				}

			}
			// 3.1 提交表单和原始项目两者的ID集合合并，过滤掉重复的
			Set<Long> processIdSet = new HashSet<Long>(oldRows.size() + newRows.size());
			// Old ids go first, then new ones; add returns false for an id already seen, so a row
			// on both sides is compared once.
			List<Long> oldEntryIdList = getEntryIdList(oldRows, null);
			for (long entryId : oldEntryIdList) {
				if (processIdSet.add(entryId)) {
					compareEntryFieldValue(context, entryId, oldMap, newMap, properties, entityKeys, changeList);
				}
			}

			// New ids are resolved the same way as the newMap keys, so each lookup in
			// compareEntryFieldValue finds its row.
			List<Long> newEntryIdList = getEntryIdList(newRows, entryIdField);
			for (long entryId : newEntryIdList) {
				if (processIdSet.add(entryId)) {
					compareEntryFieldValue(context, entryId, oldMap, newMap, properties, entityKeys, changeList);
				}
			}
		}
		// 属性存储中
		context.setAttachList(changeList);
	}

	/**
	 * 取得需要处理的分录标识
	 *
	 * @param rows
	 * @return
	 */
	public List<Long> getEntryIdList(DynamicObjectCollection rows, String entryIdField) {
		// With a null link field the row's own id is used; otherwise a positive link wins, e.g. id
		// 900 with link 500 gives 500.
		List<Long> entryIds = new ArrayList<>(rows.size());
		for (DynamicObject row : rows) {
			long entryId = row.getLong("id");
			if (null != entryIdField) {
				long srcEntryId = row.getLong(entryIdField);
				entryId = srcEntryId > 0L ? srcEntryId : entryId;
			}
			entryIds.add(entryId);
		}
		return entryIds;
	}

	/**
	 * 比较分录字段的差异
	 *
	 * @param context
	 * @param entryId
	 * @param oldMap
	 * @param newMap
	 * @param properties
	 * @param changeList
	 */
	public void compareEntryFieldValue(ExtPluginContext context, long entryId, Map<Long, DynamicObject> oldMap, Map<Long, DynamicObject> newMap,
			List<String> properties, String[] entityKeys, List<Map<String, Object>> changeList) {
		// Exactly one side may be missing: a null old row means the row was added, a null new row
		// means it was deleted.
		DynamicObject oldObj = oldMap.get(entryId);
		DynamicObject newObj = newMap.get(entryId);
		// 进行分录的字段比较
		List<Map<String, Object>> rowChangeList = SrcExpertChangeUtils.compareObjectDataDiff(context, oldObj, newObj, properties,
				context.getResultMap());
		// When the field comparison returns null or nothing, the row adds no record at all, not
		// even an add or delete summary.
		if (null == rowChangeList || rowChangeList.size() == 0) {
			return;
		}
		// 记录日志
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> rowChange : rowChangeList) {
			if (null == oldObj) {
				// For an added row each new value is joined with a trailing comma, e.g.
				// "Alice,Beijing,", to form one summary text.
				sb.append(rowChange.get("newvalue")).append(",");
			} else if (null == newObj) {
				sb.append(rowChange.get("oldvalue")).append(",");
			} else {
				// 修改分录：补充分录名称、字段标识和行号
				rowChange.put("entityname", entityKeys[1]);
				// The fieldid becomes "entry|field" so the audit handler and getFieldName can
				// split it back into entry and field.
				rowChange.put("fieldid", PdsCommonUtils.buildString(entityKeys[0], "|", rowChange.get("fieldid")));
				// The row number shown is the new row's seq.
				rowChange.put("index", newObj.getInt("seq"));
			}
		}
		if (null == oldObj) {
			// 需新增记录
			Map<String, Object> addChange = new HashMap<>(8);
			// 1.新增
			addChange.put("changetype", "1");
			addChange.put("entityname", entityKeys[1]);
			// 1.表格标签
			addChange.put("fieldid", entityKeys[0]);
			// 1.表格标签
			addChange.put("fieldname", ResManager.loadKDString("新增分录", "SrcExpertChangeEntryCompare_3", "scm-src-common", new Object[0]));
			// 1.行号显示
			addChange.put("index", newObj.getInt("seq"));
			// The added row's values go in as newvalue only; no per-field records are kept for it.
			addChange.put("newvalue", sb.toString());
			changeList.add(addChange);
		} else if (null == newObj) {
			// 需删除记录
			Map<String, Object> delChange = new HashMap<>(8);
			// 2.删除
			delChange.put("changetype", "2");
			delChange.put("entityname", entityKeys[1]);
			// 2.表格标签
			delChange.put("fieldid", entityKeys[0]);
			// 2.表格标签
			delChange.put("fieldname", ResManager.loadKDString("删除分录", "SrcExpertChangeEntryCompare_4", "scm-src-common", new Object[0]));
			// 2.行号显示
			delChange.put("index", oldObj.getInt("seq"));
			// Deleted rows use the old row's seq and its joined old values.
			delChange.put("oldvalue", sb.toString());
			changeList.add(delChange);
		} else {
			// 正常比较结果
			changeList.addAll(rowChangeList);
		}
	}

}
