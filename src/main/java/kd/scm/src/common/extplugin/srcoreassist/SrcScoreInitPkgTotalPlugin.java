/*
 * Fills the total rows of the score_entry grid when the header flag "sumscore" is set. Rows are
 * walked in order, and each row with an index adds its values for every context entry key field to
 * running sums. Each row without an index receives those sums. Example: index rows with 3 and 4.5
 * put 7.5 on the next total row.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 多供应商评分 - 初始化行合计
 *
 */
public class SrcScoreInitPkgTotalPlugin implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	public void process(ExtPluginContext context) {
		boolean isSumScore = context.getView().getModel().getDataEntity().getBoolean("sumscore");
		if (!isSumScore) {
			return;
		}
		// Entry keys name the fields to sum, for example the supplier text keys that
		// SrcScoreInitSupFieldPlugin stores; with none there is nothing to total.
		if (null == context.getEntryKeys() || context.getEntryKeys().size() == 0) {
			return;
		}
		IDataModel model = context.getView().getModel();
		Map<String, BigDecimal> scoreMap = new HashMap<>(context.getEntryKeys().size());
		for (int i = 0; i < model.getEntryRowCount("score_entry"); i++) {
			DynamicObject row = model.getEntryRowEntity("score_entry", i);
			// 评审指标
			if (null != row.get("index")) {
				// 累加计算
				calcTotalValue(context, scoreMap, row);
			}
			// 合计
			else {
				// 设值
				setTotalValue(context, scoreMap, i);
			}
		}
	}

	public void calcTotalValue(ExtPluginContext context, Map<String, BigDecimal> scoreMap, DynamicObject scoreObj) {
		for (String txtField : context.getEntryKeys()) {
			// Blank cells are skipped, so they count as absent rather than zero.
			if (StringUtils.isBlank(scoreObj.get(txtField))) {
				continue;
			}
			if (scoreMap.get(txtField) == null) {
				scoreMap.put(txtField, scoreObj.getBigDecimal(txtField));
			} else {
				scoreMap.put(txtField, scoreMap.get(txtField).add(scoreObj.getBigDecimal(txtField)));
			}
		}
	}

	public void setTotalValue(ExtPluginContext context, Map<String, BigDecimal> scoreMap, int index) {
		for (String txtField : context.getEntryKeys()) {
			// A null sum means no earlier index row ever had a value for this field, so the total
			// cell is cleared.
			if (scoreMap.get(txtField) == null) {
				// 清空之前的值
				context.getView().getModel().setValue(txtField, null, index);
			} else {
				context.getView().getModel().setValue(txtField, scoreMap.get(txtField), index);
				// Resets to ZERO rather than removing the key, so a later total row with no filled
				// index rows above it shows 0 instead of being cleared. Example: 3 and 4.5 give
				// 7.5, then a blank row gives 0.
				scoreMap.put(txtField, BigDecimal.ZERO);
			}
		}
	}
}
