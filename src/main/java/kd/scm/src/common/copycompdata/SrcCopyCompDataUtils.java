/*
 * Works out which components can be copied. The no-argument method lists component keys from
 * enabled extension plugins in group SYS41. The overload drops src_itemsupplier unless managetype
 * is 3, then filters the list by the project's tendertype.
 */
package kd.scm.src.common.copycompdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <p>
 * 复制组件工具类
 * </p>
 * 
 *
 */
public class SrcCopyCompDataUtils {

	/**
	 * 取得当前可用的组件列表，通过扩展插件获取。
	 * 
	 * @return 组件标识列表
	 */
	public static List<String> getValidCompKeyList() {
		QFilter qfilter = new QFilter("group.number", "=", "SYS41");
		qfilter.and("enable", "=", true);
		DynamicObjectCollection dycCol = QueryServiceHelper.query("pds_extplugin", "number", qfilter.toArray(),
				"order");

		List<String> compKeyList = new ArrayList<String>(dycCol.size());
		Set<String> compKeySet = new HashSet<String>(dycCol.size());
		for (DynamicObject row : dycCol) {
			// The key is the second pipe-separated part of the plugin number, so a number such as
			// a|src_x|b yields src_x, and a number without a pipe is skipped.
			String[] compKeys = row.getString("number").split("\\|");
			// The set rejects repeats, so each key appears once, at the position of its first
			// plugin in query order.
			if (compKeys.length > 1 && compKeySet.add(compKeys[1])) {
				// 表示有对应的扩展插件，则表示可用。
				compKeyList.add(compKeys[1]);
			}
		}
		return compKeyList;
	}

	/**
	 * 获取复制组件列表信息，按管理方式和招标方式剔除部分组件。
	 * 
	 * @return 组件标识列表
	 */
	public static List<String> getValidCompKeyList(DynamicObject srcPrjObj) {
		// 先获取所有可用组件列表
		List<String> compKeyList = getValidCompKeyList();

		// 再根据是否备案管理等情况进行剔除
		if (!"3".equals(srcPrjObj.getString("managetype"))) {
			// 对于非备案管理，则需剔除供应商清标
			compKeyList.remove("src_itemsupplier");
		}

		// 根据是否指定供应商或邀请招标移除相应组件
		if ("2".equals(srcPrjObj.getString("tendertype"))) {
			// When tendertype is 2, the invite component is dropped only if the select component
			// is present; the else branch does the reverse. Either way one of the pair is kept if
			// either was listed.
			if (compKeyList.contains("src_supplier_select")) {
				// 表示指定供应商则不复制供应商邀请分录
				compKeyList.remove("src_supplier_invite");
			}
		} else {
			if (compKeyList.contains("src_supplier_invite")) {
				// 表示非指定供应商（公开竞争或邀请招标）不复制指定供应商分录
				compKeyList.remove("src_supplier_select");
			}
		}

		return compKeyList;
	}

}
