/*
 * Rebuilds the "entryentity" grid on the current form from the template entries of the project
 * chosen in the "project" field. It makes one row for each key from
 * SrcCopyCompDataUtils.getValidCompKeyList, and only for keys that have a matching template row,
 * then selects every row it created. process only delegates to createCompEntry. That method clears
 * the grid, loads the full project record and keeps the first template row for each
 * "tmp_bizobject". It batches the row values between beginInit and endInit and refreshes the view
 * before it selects the rows.
 */
package kd.scm.src.common.copycompdata.comm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.copycompdata.SrcCopyCompDataUtils;

public class SrcCopyCompCreateCompEntry implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;
	@Override
	public void process(ExtPluginContext context) {
		createCompEntry(context);
	}

	/**
	 * 创建分录entryentity的内容，并选中新建的行
	 * @param context 插件上下文
	 */
	private void createCompEntry(ExtPluginContext context){
		AbstractFormDataModel model = (AbstractFormDataModel)context.getView().getModel();

		// Clears the old rows before the project checks, so a missing or unsaved project leaves an
		// empty grid rather than rows from an earlier choice.
		model.deleteEntryData("entryentity");
		// 要复制的项目
		DynamicObject projectObj = context.getView().getModel().getDataEntity().getDynamicObject("project");
		if(null == projectObj){
			return;
		}
		long projectId = projectObj.getLong("id");
		// A zero id is treated like no project: return with the grid already emptied.
		if(projectId == 0){
			return;
		}

		List<String> compKeyList = SrcCopyCompDataUtils.getValidCompKeyList(projectObj);

		// 源项目
		DynamicObject sourceObj = BusinessDataServiceHelper.loadSingle(projectId,"src_project");
		// 源项目：模板分录
		DynamicObjectCollection compRows = sourceObj.getDynamicObjectCollection("tplentry");
		// 每个业务对象只取第一行
		Map<String, DynamicObject> compKeyMap =
				compRows.stream().filter(e -> !StringUtils.isBlank(e.getString("tmp_bizobject")))
						.collect(Collectors.groupingBy(e -> e.getString("tmp_bizobject"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		// compKeyMap drops rows with a blank tmp_bizobject and keeps only the first row per value,
		// e.g. rows [P, Q, P'] yield P for key P and Q for key Q.
		model.beginInit();
		TableValueSetter ts = new TableValueSetter();
		// index counts only rows actually written, so keys without a template row leave no gap:
		// keys [x, y, z] with y missing give row 0 for x and row 1 for z.
		int index = 0;
		List<Integer> indexList = new ArrayList<>(compKeyList.size());
		for(String compKey : compKeyList){
			DynamicObject compRow = compKeyMap.get(compKey);
			if(null != compRow){
				ts.set("tmp_template",
						compRow.getLong("tmp_template.id"), index);
				ts.set("tmp_component",
						compRow.getLong("tmp_component.id"), index);
				ts.set("tmp_bizobject",
						compRow.getString("tmp_bizobject"), index);
				indexList.add(index);
				index++;
			}
		}

		model.batchCreateNewEntryRow("entryentity",ts);

		model.endInit();
		context.getView().updateView("entryentity");
		// indexList always holds 0..n-1, so every new row is selected; with no matches the array
		// is empty.
		int[] selectIndexs = indexList.stream().mapToInt(Integer::intValue).toArray();
		EntryGrid entryGrid = (EntryGrid)context.getView().getControl("entryentity");
		entryGrid.selectRows(selectIndexs,0);
	}
}
