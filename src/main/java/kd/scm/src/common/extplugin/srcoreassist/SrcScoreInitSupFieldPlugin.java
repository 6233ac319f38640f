/*
 * Sets up the per-supplier columns of the score assistant grid from the "supplier" and "isfitted"
 * custom parameters. It derives checkbox keys and text keys for each supplier through
 * SrcScoreBySupUtil and shows one set or the other by scoretype. It then stores the text keys as
 * the context entry keys. Only when the call was not caused by a value change does it copy
 * isfitted and value from the parent view's entries, matched by group key, lock cells per row, and
 * write each row's groupkey.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 多供应商评分 - 初始化供应商列信息
 *
 */
public class SrcScoreInitSupFieldPlugin implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	public void process(ExtPluginContext context) {
		IFormView view = context.getView();
		DynamicObject scoreAssitObj = view.getModel().getDataEntity(true);
		Object isFittedObj = view.getFormShowParameter().getCustomParam("isfitted");
		Map<String, Object> isFitMap = null;
		if (isFittedObj instanceof Map) {
			isFitMap = (Map<String, Object>) isFittedObj;
		}
		Map<String, String> supMap = getSupMap(context);
		if (null == supMap) {
			return;
		}
		DynamicObjectCollection scoreEntryCols = scoreAssitObj.getDynamicObjectCollection("score_entry");
		if (scoreEntryCols.size() == 0) {
			return;
		}
		// 是否拟合key
		String[] fitFieldKeys = SrcScoreBySupUtil.getSupFieldKey(supMap, "prefixcheckbox");
		// 文本key
		String[] valFieldKeys = SrcScoreBySupUtil.getSupFieldKey(supMap, "prefixtext");
		visiableSupFiled(context, fitFieldKeys, valFieldKeys);
		// Stored before the value-change check, so the entry keys are set on every call, including
		// value-change calls.
		context.setEntryKeys(Arrays.asList(valFieldKeys));
		// 非值改变触发时才做初始化
		if (null == context.getPropertyChangeArgs()) {
			// 初始化字段默认值
			Map<String, DynamicObject> entryMap = getParentEntryMap(context);
			// Row counter kept in step with the collection's iteration order; setEnable and
			// setValue address rows by this index.
			int i = 0;
			for (DynamicObject scoreEntry : scoreEntryCols) {
				// 评审指标id
				Long indexId = scoreEntry.getLong("indexid");
				// 拟合的指标，设置文本列不允许修改
				if (null != isFitMap && (null != isFitMap.get(String.valueOf(indexId)))) {
					view.setEnable(false, i, valFieldKeys);// 设置供应商列只读
				}
				// 其他都不拟合
				else {
					view.setEnable(false, i, fitFieldKeys);
				}
				for (Map.Entry<String, String> supEntry : supMap.entrySet()) {
					String groupKey = SrcScoreBySupUtil.getRowGroupKey(scoreEntry, supEntry.getKey());
					DynamicObject entry = entryMap.get(groupKey);
					String fittedKey = SrcScoreBySupUtil.getCheckBoxKey(supEntry.getKey());
					String textKey = SrcScoreBySupUtil.getTextKey(supEntry.getKey());
					// 该供应商无原有数据，该行该供应商列不可编辑
					if (null == entry) {
						view.setEnable(false, i, new String[] { fittedKey });
						view.setEnable(false, i, new String[] { textKey });
						continue;
					}
					view.getModel().setValue(fittedKey, entry.getBoolean("isfitted"), i);
					view.getModel().setValue(textKey, entry.getString("value"), i);
				}

				// 初始化分组key
				String groupKey = SrcScoreBySupUtil.getRowGroupKey(scoreEntry, null);
				view.getModel().setValue("groupkey", groupKey, i);
				i++;
			}
		}
	}

	private void visiableSupFiled(ExtPluginContext context, String[] fitFieldKeys, String[] valFieldKeys) {
		IFormView view = context.getView();
		Object scoretype = view.getModel().getValue("scoretype");
		// Scoretype "1" shows only the checkboxes and "2" only the text columns; any other value
		// leaves visibility as it was.
		if (String.valueOf(scoretype).equals("1")) {
			view.setVisible(true, fitFieldKeys);
			view.setVisible(false, valFieldKeys);
		} else if (String.valueOf(scoretype).equals("2")) {
			view.setVisible(false, fitFieldKeys);
			view.setVisible(true, valFieldKeys);
		}
	}

	private Map<String, String> getSupMap(ExtPluginContext context) {
		// Falls back to an empty map when the "supplier" parameter is missing or not a Map, so the
		// caller's null check never sees null.
		Map<String, String> supMap = new HashMap<>(8);
		IFormView view = context.getView();
		Object supObject = view.getFormShowParameter().getCustomParam("supplier");
		if (supObject instanceof Map) {
			supMap = (Map<String, String>) supObject;
		}
		return supMap;
	}

	/**
	 * 转换父页面的分录
	 */
	public Map<String, DynamicObject> getParentEntryMap(ExtPluginContext context) {
		// Entries are read from the parent form, so this form must be opened as a child of the
		// scoring page.
		IFormView parentView = context.getView().getParentView();
		return SrcScoreBySupUtil.getParentEntryMap(parentView);
	}
}
