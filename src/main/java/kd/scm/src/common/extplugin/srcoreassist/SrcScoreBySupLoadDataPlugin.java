/*
 * Fills the score_entry grid of the by-supplier scoring page. It first deletes all rows, then gets
 * the rows from the handler registered as "ISrcScoreBySupQueryData" and copies each one field by
 * field into a TableValueSetter. When the form's "sumscore" flag is set, it also adds a subtotal
 * row for each run of rows with the same package. Everything is created in one batch call, and
 * then the first row is selected.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.entity.Result;
import kd.scm.pds.common.enums.ResultEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 按供应商评分辅助信息界面加载数据信息（辅助评分信息）
 *
 */
public class SrcScoreBySupLoadDataPlugin implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 清空表格数据
		clearAllData(context);
		// 构造评分数据信息
		createScoreEntry(context);
	}

	protected void clearAllData(ExtPluginContext context) {

		IDataModel model = context.getView().getModel();
		// Deleting first means a reload replaces the rows instead of appending to the old ones.
		model.deleteEntryData("score_entry");

	}

	/**
	 * Returns null when no handler is registered or its result code is not SUCCESS;
	 * createScoreEntry treats that the same as an empty result.
	 */
	private DynamicObjectCollection getScoreData(ExtPluginContext context) {
		IExtPluginHandler queryScoreBySupHandle = (IExtPluginHandler) ExtPluginFactory.getInstance()
				.getExtPluginInstance("ISrcScoreBySupQueryData");
		if (null != queryScoreBySupHandle) {
			Result<DynamicObjectCollection> result = queryScoreBySupHandle.processToReuslt(context);
			if (ResultEnums.SUCCESS.getCode().equals(result.getCode())) {
				return result.getData();
			}
		}
		return null;
	}

	protected void createScoreEntry(ExtPluginContext context) {

		DynamicObjectCollection scoreObjs = getScoreData(context);
		// With no data, the grid stays empty after the delete above.
		if (scoreObjs == null || scoreObjs.size() == 0) {
			return;
		}

		AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
		List<String> properties = DynamicObjectUtil
				.getEntryentityProperties(model.getEntityEntity("score_entry").getDynamicObjectType());
		TableValueSetter ts = new TableValueSetter(new String[0]);
		int rowIndex = 0;
		Set<String> excludedFields = getExcludedFields();

		//合计包行数据
		boolean isSumScore = context.getView().getModel().getDataEntity().getBoolean("sumscore");
		// Subtotals depend on rows arriving grouped by package: a package change emits the
		// subtotal for the previous one. For packages A, A, B this gives rows 0 A, 1 A, 2 subtotal
		// A, 3 B, 4 subtotal B. A package split into separate runs gets one subtotal per run.
		long prePackageId = scoreObjs.get(0).getLong("package");
		for (DynamicObject scoreObj : scoreObjs) {
			if (isSumScore) {
				long packageId = scoreObj.getLong("package");
				if (prePackageId != packageId) {
					setTotalRowValue(ts, rowIndex, prePackageId);
					prePackageId = packageId;
					rowIndex++;
				}
			}

			setRowValue(ts, rowIndex, properties, excludedFields, scoreObj);
			rowIndex++;
		}
		// The last package gets its subtotal after the loop, because no package change follows it.
		if (isSumScore) {
			setTotalRowValue(ts, rowIndex, prePackageId);
		}
		model.batchCreateNewEntryRow("score_entry", ts);
		
		EntryGrid grid = (EntryGrid)context.getView().getControl("score_entry");
		// Selects the first grid row once the batch has been created.
		grid.selectRows(0);
	}

	protected void setRowValue(TableValueSetter ts, int rowIndex, List<String> properties, Set<String> excludedFields,
			DynamicObject scoreObj) {
		// A grid property whose name contains "_id" takes the source value under the name with
		// "_id" removed; for example "package_id" reads "package". A property whose source value
		// is an entity takes that entity's "id". If reading a property throws, only that cell is
		// left unset and the loop goes on.
		for (String property : properties) {
			if (excludedFields.contains(property)) {
				continue;
			}
			try {
				if (property.contains("_id"))
					ts.set(property, scoreObj.get(property.replace("_id", "")), rowIndex);
				else if (scoreObj.get(property) instanceof DynamicObject) {
					ts.set(property, scoreObj.get(property + "." + "id"), rowIndex);
				} else {
					ts.set(property, scoreObj.get(property), rowIndex);
				}
			} catch (Exception e) {

			}
		}
	}

	protected void setTotalRowValue(TableValueSetter ts, int rowIndex, long packageId) {
		// A subtotal row sets only the package and the "小计：" label. Its index stays empty, which
		// is how the total plugin tells subtotal rows apart.
		ts.set("package_id", packageId, rowIndex);
		ts.set("indexrule", ResManager.loadKDString("小计：", "SrcScoreBySupLoadDataPlugin_0", "scm-src-common", new Object[0]),
				rowIndex);
	}

	/**
	 * "id" and "seq" are skipped so the created rows get their own values for them.
	 */
	protected Set<String>  getExcludedFields() {
		Set<String> excludedFields = new HashSet<>(8);
		excludedFields.add("id");
		excludedFields.add("seq");
		return excludedFields;
	}

}
