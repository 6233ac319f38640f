/*
 * Keeps package subtotals current while scores are edited on the by-supplier page. It acts only
 * when the form's "sumscore" flag is on and an earlier handler has set verifyOk on the context.
 * For each changed row it sums the changed column over that row's package and writes the sum into
 * the package's subtotal row, which is the row with no index.
 */
package kd.scm.src.common.extplugin.srcoreassist;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 辅助评分按供应商维度属性变化设置(合计包行数据)
 *
 */
public class SrcScoreBySupPropChangeTotalPlugin implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {

		boolean isSumScore = context.getView().getModel().getDataEntity().getBoolean("sumscore");
		boolean isVerifyOk = context.isVerifyOk();
		if (isVerifyOk && isSumScore) {
			PropertyChangedArgs propertyChangeArs = context.getPropertyChangeArgs();
			String propertyName = propertyChangeArs.getProperty().getName();
			ChangeData[] changeData = propertyChangeArs.getChangeSet();
			for (ChangeData data : changeData) {
				calcPkgSumScore(context, propertyName, data.getRowIndex());
			}
		}
	}

	public void calcPkgSumScore(ExtPluginContext context, String propertyName, int index) {
		// The changed row is used only to find its package; the sum then covers every index row of
		// that package above its subtotal row.
		long currPackageId = ((DynamicObject) context.getView().getModel().getEntryRowEntity("score_entry", index))
				.getLong("package.id");
		BigDecimal sumScore = BigDecimal.ZERO;
		// Scans from the top and stops at the first row of the package that has no index. For
		// example, rows A=10, A=blank, A=5 and an A subtotal give 15.
		for (int i = 0; i < context.getView().getModel().getEntryRowCount("score_entry"); i++) {
			DynamicObject row = (DynamicObject) context.getView().getModel().getEntryRowEntity("score_entry", i);
			long packageId = row.getLong("package.id");
			if (packageId == currPackageId) {
				// 合计行
				if (null == row.get("index")) {
					// The write is wrapped in init mode, and the cell is then refreshed with
					// updateView.
					context.getView().getModel().beginInit();
					context.getView().getModel().setValue(propertyName, sumScore, i);
					context.getView().getModel().endInit();
					context.getView().updateView(propertyName, i);
					break;
				} else {
					// Blank cells are skipped, so they count as zero instead of being read as a
					// number.
					if(StringUtils.isBlank(row.get(propertyName))){
						continue;
					}
					sumScore = sumScore.add(row.getBigDecimal(propertyName));
				}
			}
		}
	}
}
