/*
 * Applies a change of award share allocation to the project's "src_project_rule" data. handle
 * reads the "src_ratiotypechg" component from the change object and passes it to two steps in
 * turn. updateRatioType saves the new ratio type on the project rule record. updateRatioTypeEntry
 * then replaces that rule's entry rows with the component's rows and saves again. Each step loads
 * and saves the record on its own.
 */
package kd.scm.src.common.change;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 定标份额分配方式变更
 * src_project_rule
 */
public class SrcRatioTypeChgService implements IDataHandleService {
	private static final long serialVersionUID = 1L;
	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		// The failure message is set first and is replaced by the success message only after both
		// updates have returned.
		HandleResult result = new HandleResult();
		String message = ResManager.loadKDString("定标份额分配方式变更失败。", "SrcRatioTypeChgService_0", "scm-src-common");
		result.setSuccess(false);
		result.setMessage(message);
		DynamicObject chgObj = handleEvent.getObj();
		DynamicObject ratioTypeChgObj = TemplateUtil.getCompData(chgObj, "src_ratiotypechg");
		
		updateRatioType(chgObj, ratioTypeChgObj);
		updateRatioTypeEntry(chgObj, ratioTypeChgObj);

		message = ResManager.loadKDString("定标份额分配方式变更成功。", "SrcRatioTypeChgService_1", "scm-src-common");
		result.setSuccess(true);
		result.setMessage(message);
		return result;
	}

	/**
	 * The project rule is looked up by the project id turned into a string. An empty change entry
	 * leaves the rule with no entry rows once it is saved.
	 */
	private void updateRatioTypeEntry(DynamicObject chgObj, DynamicObject proManChgObj) {
		DynamicObjectCollection rows = proManChgObj.getDynamicObjectCollection("entryentity");
		DynamicObject ratioTypeObj = TemplateUtil.getComponentData(String.valueOf(chgObj.getDynamicObject("project").getLong("id")), "src_project_rule");
		DynamicObjectCollection entrys = ratioTypeObj.getDynamicObjectCollection("entryentity");
		// Passing the collection to its own removeAll clears every existing row, so old rows don't
		// stay next to the new copies.
		entrys.removeAll(entrys);
		
		for(DynamicObject row : rows) {
			DynamicObject entry = entrys.addNew();
			// The project is copied as its id through the dotted path, while every other column is
			// copied as the value it holds.
			entry.set("project", row.get("project.id"));
			entry.set("package", row.get("package"));
			entry.set("purlist", row.get("purlist"));
			entry.set("entryalterqty", row.get("entryalterqty"));
			entry.set("entrytrainqty", row.get("entrytrainqty"));
			entry.set("entrywinerqty", row.get("entrywinerqty"));
			// All ten numbered order ratio columns, plus orderratio and surplusratio, are copied
			// one for one.
			entry.set("orderratio01", row.get("orderratio01"));
			entry.set("orderratio02", row.get("orderratio02"));
			entry.set("orderratio03", row.get("orderratio03"));
			entry.set("orderratio04", row.get("orderratio04"));
			entry.set("orderratio05", row.get("orderratio05"));
			entry.set("orderratio06", row.get("orderratio06"));
			entry.set("orderratio07", row.get("orderratio07"));
			entry.set("orderratio08", row.get("orderratio08"));
			entry.set("orderratio09", row.get("orderratio09"));
			entry.set("orderratio10", row.get("orderratio10"));
			entry.set("orderratio", row.get("orderratio"));
			entry.set("surplusratio", row.get("surplusratio"));
		}
		SaveServiceHelper.save(new DynamicObject[] {ratioTypeObj});
	}
	
	/**
	 * The rule record is loaded by the primary key of the change's project.
	 */
	private void updateRatioType(DynamicObject chgObj, DynamicObject proManChgObj) {
		String newRatioType = proManChgObj.getString("newratiotype");
		
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(SrmCommonUtil.getPkValue(chgObj.getDynamicObject("project"))),
				"src_project_rule");
		// A null new ratio type keeps the stored type, but the record is still saved.
		if(Objects.nonNull(newRatioType)) {
			projectObj.set("ratiotype", newRatioType);
		}
		SaveServiceHelper.save(new DynamicObject[] {projectObj});
	}
}
