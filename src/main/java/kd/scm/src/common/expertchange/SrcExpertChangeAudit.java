/*
 * Turns an approved expert change bill back into the expert record. It loads the change bill and
 * the expert it points to, and gathers the field keys named in the bill's "entrychange" rows. It
 * copies the header fields in both the expert's properties and that changed set onto the expert,
 * then replaces each entry table whose key is in the set. Finally it saves the expert and puts it
 * into the context for later handlers.
 */
package kd.scm.src.common.expertchange;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;

/**
 * 专家变更审核脚本
 *
 */
public class SrcExpertChangeAudit implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		updateExpert(context);
	}

	/**
	 * 更新专家库数据
	 *
	 * @param context
	 */
	public void updateExpert(ExtPluginContext context) {
		// 取得变更单对象
		DynamicObject expertChgObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(context.getBillObj()),
				"src_myexpertchg");
		// The expert is found through the change bill's "expert" reference and loaded as
		// "src_myexpert", not "src_expert".
		long expertId = expertChgObj.getLong("expert.id");
		DynamicObject expertObj = BusinessDataServiceHelper.loadSingle(expertId, "src_myexpert");
		DynamicObjectCollection chgRows = expertChgObj.getDynamicObjectCollection("entrychange");
		// With no change rows the method returns before copying or saving, so the context still
		// holds the bill it was given.
		if (chgRows.size() == 0) {
			return;
		}
		// 取得有过变更的字段标识集合
		Set<String> chgFieldSet = chgRows.stream().map(e -> e.getString("fieldid").split("\\|")[0]).collect(Collectors.toSet());
		// 2.获取专家的页面字段
		List<String> properties = SrcExpertChangeUtils.getObjectProperties(expertObj);
		// 3.取有变更的字段交集
		properties = PdsCommonUtils.getIntersectList(properties, chgFieldSet.stream().collect(Collectors.toList()));
		// 执行更新字段
		PdsCommonUtils.copyDynamicObjectValue(expertChgObj, expertObj, properties, Collections.emptySet(), -1);
		// 保存时的特殊处理
		setSpecialValue(expertChgObj, expertObj);
		// 将具有变更的分录信息更新到专家上
		List<String> entityKeys = PdsMetadataUtil.getEntityKey_namesByControlType("src_expert", "entryap");
		// Entry keys come as "key|name"; only the part before the bar is compared with the changed
		// set.
		for (String entityKey : entityKeys) {
			String entryEntity = entityKey.split("\\|")[0];
			// Change rows from entry comparisons carry fieldid "entry" or "entry|field", so
			// splitting on the bar gives the entry key; for example "eduentry|school" puts
			// "eduentry" in the set and that table is copied over.
			if (chgFieldSet.contains(entryEntity)) {
				PdsCommonUtils.copyDynamicObjectEntryValue(null, expertChgObj, entryEntity, expertObj, entryEntity, null, true, false);
			}
		}
		// 保存数据
		PdsCommonUtils.saveDynamicObjects(expertObj);
		// Replacing the bill object lets later handlers in the same chain work on the saved
		// expert.
		context.setBillObj(expertObj);
	}

	/**
	 * 审核时，不处理特殊字段
	 *
	 * @param expertObj
	 * @param expertChgObj
	 */
	public void setSpecialValue(DynamicObject expertObj, DynamicObject expertChgObj) {

	}

}
