/*
 * Fills the score_entry grid from the query rows stored in the context: it clears the grid, copies
 * each row into a batch value setter by matching grid property names, normalises score, veto and
 * supplier-name values per row, then creates all rows in one call. Afterwards it loads aptitude
 * reply attachments when the first row's project needs them and selects the first row.
 */
package kd.scm.src.common.score.prepare;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcAptitudeUtils;

/**
 * SrcScore 加载数据
 * 可以通过 SrcScoreContext结果集 获取查询的数据
 */
public class SrcScoreLoadData implements ISrcScoreLoadData {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreContext context) {
        // 先清空之前数据
        clearAllData(context);
        // 再更新数据
        createScoreEntry(context);
        // Only the first row is checked, so that row's project decides the aptitude loading for
        // the whole grid.
        DynamicObject row=context.getView().getModel().getEntryRowEntity("score_entry", 0);
		if (null!=row&&SrcAptitudeUtils.isSupplierReplyAptitude(row.getDynamicObject("project"))){
			SrcAptitudeUtils.loadAptitudeReplyAttach(context.getView(), "score_entry", "entryid");
		}
		EntryGrid grid = (EntryGrid) context.getView().getControl("score_entry");
		grid.selectRows(0);
    }

    /**
     * 清空数据
     */
    protected void clearAllData(SrcScoreContext context) {
        IDataModel model = context.getView().getModel();
        model.deleteEntryData("score_entry");
    }

    /**
     * 创建集合
     */
    protected void createScoreEntry(SrcScoreContext context) {
        DynamicObjectCollection scoreObjs = context.getScoreObjs();
        // With no query rows the grid stays empty after clearing.
        if (null == scoreObjs || scoreObjs.size() == 0) {
            return;
        }
        // Evaluation views resolve supplier ids against experts, others against suppliers; the
        // entity is used only when a supplier name must be loaded.
        String entityName = context.isEvaluate() ? "src_expert" : "bd_supplier";
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        List<String> properties = DynamicObjectUtil
                .getEntryentityProperties(model.getEntityEntity("score_entry").getDynamicObjectType());
        TableValueSetter ts = new TableValueSetter();
        int rowIndex = 0;
        Set<String> excludedFields = getExcludedFields();
        for (DynamicObject scoreObj : scoreObjs) {
            setRowValue(ts, rowIndex, properties, excludedFields, scoreObj);
            resetOherValue(ts, rowIndex, entityName);
            rowIndex++;
        }
        model.batchCreateNewEntryRow("score_entry", ts);
    }

    protected void setRowValue(TableValueSetter ts, int rowIndex, List<String> properties, Set<String> excludedFields,
            DynamicObject scoreObj) {
        for (String property : properties) {
            if (excludedFields.contains(property)) {
                continue;
            }
            // A grid property missing from the query row throws on get; the exception is
            // swallowed, so that property stays unset and the rest of the row is still copied.
            try {
                // A grid property such as project_id is filled from the query column project; a
                // DynamicObject value is replaced by its id.
                if (property.contains("_id")) {
                    ts.set(property, scoreObj.get(property.replace("_id", "")), rowIndex);
                } else if (scoreObj.get(property) instanceof DynamicObject) {
                    ts.set(property, scoreObj.get(property + "." + "id"), rowIndex);
                } else {
                    ts.set(property, scoreObj.get(property), rowIndex);
                }
            } catch (Exception e) {
                // nothing
            }
        }
    }

    protected void resetOherValue(TableValueSetter ts, int rowIndex, String entityName) {
        // Example: an unscored row whose value formats to 0 and has no note gets an empty value; a
        // non-zero value or a note marks it as scored.
        Object value = ts.get("value", rowIndex);
        String newValue = SrcScoreHelper.formatNumberValue(value);
        boolean scorerScored = (boolean) ts.get("scorerscored", rowIndex);
        if (!scorerScored) {
            if (BigDecimal.ZERO.compareTo(new BigDecimal(newValue)) == 0) {
                String note = (String) ts.get("note", rowIndex);
                if (!StringUtils.isEmpty(note)) {
                    ts.set("scorerscored", true, rowIndex);
                } else {
                    newValue = null;
                }
            } else {
                ts.set("scorerscored", true, rowIndex);
            }
        }
        ts.set("value", newValue, rowIndex);

        // A veto value of 0 is replaced by 9 before the row is created.
        if (String.valueOf(ts.get("scorerveto", rowIndex)).equals("0")) {
            ts.set("scorerveto", "9", rowIndex);
        }
        // The supplier name column shows the supplier code when present, otherwise the name from
        // the supplier object or, for a bare id, from the cached record of the chosen entity.
        Object supplierCode = ts.get("suppliercode", rowIndex);
        if (StringUtils.isEmpty(supplierCode)) {
            Object supplier = ts.get("supplier", rowIndex);
            if (supplier instanceof DynamicObject) {
                ts.set("suppliername", ((DynamicObject) supplier).getString("name"), rowIndex);
            } else if (supplier instanceof Long) {
                DynamicObject supObj = BusinessDataServiceHelper.loadSingleFromCache(supplier, entityName);
            ts.set("suppliername", supObj.getString("name"), rowIndex);
            }
        } else {
            ts.set("suppliername", supplierCode, rowIndex);
        }
    }

    /**
     * Row id and seq are never copied from the query rows; subclasses can extend this set.
     */
    protected Set<String> getExcludedFields() {
        Set<String> excludedFields = new HashSet<>(8);
        excludedFields.add("id");
        excludedFields.add("seq");
        return excludedFields;
    }
}
