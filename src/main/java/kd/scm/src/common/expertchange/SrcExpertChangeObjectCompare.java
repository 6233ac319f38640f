/*
 * Compares header fields: for each bill property SrcExpertChangeUtils.compareFieldValueDiff
 * returns a change map, and the non-empty ones are collected and stored as the context's attach
 * list.
 */
package kd.scm.src.common.expertchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 主表记录差异字段的比较
 *
 */
public class SrcExpertChangeObjectCompare implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		compareObjectDataDiff(context);
	}

	/**
	 * 字段比较
	 *
	 * @param context
	 */
	public void compareObjectDataDiff(ExtPluginContext context) {
		// 存储变更信息结果
		List<Map<String, Object>> changeList = new ArrayList<>(32);
		// 1.循环处理每一个字段信息
		for (String property : context.getBillProperties()) {
			// 字段属性比较
			Map<String, Object> changeMap = SrcExpertChangeUtils.compareFieldValueDiff(context, property);
			// Null or empty maps mean no difference and are left out, so an unchanged bill yields
			// an empty list, never null.
			if (null != changeMap && changeMap.size() > 0) {
				changeList.add(changeMap);
			}
		}
		// 存储中
		context.setAttachList(changeList);
	}
}
