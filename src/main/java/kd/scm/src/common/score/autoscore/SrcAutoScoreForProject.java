/*
 * Auto-scores each score detail row of the context's project and saves the scored rows in one
 * batch. For each row the shared context is reset and refilled with its index, supplier and ratio
 * values, SrcScoreFacade.autoScoreForIndex runs the scoring steps, and rows that come back
 * auto-scored receive value, weighted score and scorer score. The context ends with a message
 * giving the count of scored indexes, or a no-eligible-index message when the auto-scored flag is
 * still false.
 */
package kd.scm.src.common.score.autoscore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.SrcScoreHelper;

/*
 * 项目评分自动评分执行
 */
public class SrcAutoScoreForProject implements ISrcAutoScore {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		autoScoreForProject(context);
		// The flag is true here once any row was saved; otherwise it holds the last row's reset
		// value, or the incoming value when there are no rows.
		if(!context.isAutoScored()) {
			context.setAutoScoreMessage(ResManager.loadKDString("没有符合自动评分的指标。","SrcAutoScoreForProject_0","scm-src-common", 
					new Object[0]));
		}
	}
	
	protected void autoScoreForProject(SrcScoreContext context) {
		DynamicObject[] scoreRows = SrcScoreFacade.getScoreDetailRows(context);
		if(scoreRows == null || scoreRows.length == 0) {
			return;
		}
		List<DynamicObject> scoreObjs = new ArrayList<> (scoreRows.length);
		for(DynamicObject scoreRow : scoreRows) {
			// 1 初始化上下文
			initScoreContext(context, scoreRow);
			// Rows without an index id are skipped and left unsaved; the context still holds this
			// row's reset values.
			if(context.getIndexId() <= 0) {
				continue;
			}
			// 2 进行自动评分
			SrcScoreFacade.autoScoreForIndex(context);
			// 3 回写评分字段
			setIndexScoreValue(context, scoreObjs, scoreRow);
		}
		// 批量更新
		if(scoreObjs != null && scoreObjs.size() > 0) {
			SaveServiceHelper.save(scoreObjs.toArray(new DynamicObject[scoreObjs.size()]));
			context.setAutoScored(true);
			context.setAutoScoreMessage(String.format(ResManager.loadKDString("共自动评分：%1$s 个指标。",
					"SrcAutoScoreForProject_1", "scm-src-common", new Object[0]), scoreObjs.size()));
		}
	}
	
	protected void initScoreContext(SrcScoreContext context,DynamicObject scoreRow) {
		// 初始化上下文参数
		context.setAutoScored(false);
		context.setNumValue(null);
		context.setTxtValue(null);
		context.setValue(BigDecimal.ZERO);
		context.setScore(BigDecimal.ZERO);
		context.setNote("");
		long indexId = scoreRow.getLong("entryid.indexlib.id");
		SrcScoreHelper.getIndexObj(context);
		long supplierId = scoreRow.getLong("billid.supplier.id");
		context.setBillId(SrmCommonUtil.getPkValue(scoreRow.getDynamicObject("project")));
		context.setSupplierId(supplierId);
		context.setIndexId(indexId);
		//指标评分方式，默认为 1
		String scoreMethod = PdsCommonUtils.object2String(scoreRow.getString("index.scoremethod"), "1");
		context.setScoreMethod(scoreMethod);
		BigDecimal schemeScore = BigDecimal.valueOf(100);
		if("3".equals(scoreMethod)) {
			//方案总分取指标记录的总分，未指定时按100分算
			schemeScore = scoreRow.getBigDecimal("index.schemescore");
			// A zero or negative scheme score falls back to 100.
			if (schemeScore.compareTo(BigDecimal.ZERO) <= 0) {
				schemeScore = BigDecimal.valueOf(100);
			}
		}
		//大项总配分占方案总分的比例
		BigDecimal classRatio = scoreRow.getBigDecimal("billid.billindexscore").divide(schemeScore, 10, 5);
		if(classRatio.compareTo(BigDecimal.ZERO) == 0) {
			classRatio = BigDecimal.ONE;
		}
		context.setClassRatio(classRatio);

		BigDecimal indexScore = scoreRow.getBigDecimal("indexscore");
		context.setIndexScore(indexScore);

		BigDecimal indexRatio = BigDecimal.ONE;
		// Example: method "1" with index score 20 gives 0.2, so with class ratio 0.4 the scorer
		// ratio is 0.08; method "3" with index 20 and scheme 200 gives 0.1; unknown methods keep
		// 1.
		switch (scoreMethod) {
			case "1":
				//指标总配分占100分的比例
				indexRatio = indexScore.divide(BigDecimal.valueOf(100));
				break;
			case "2":
				//比例为1
				indexRatio = BigDecimal.ONE;
				break;
			case "3":
				//指标总配分占方案总分的比例
				indexRatio = indexScore.divide(schemeScore, 10, 5);
				break;
			default:
				break;
		}
		context.setIndexRatio(indexRatio);
		
		BigDecimal scorerRatio = indexRatio.multiply(classRatio);
		// 假如为0，按比例1计算
		if (scorerRatio.compareTo(BigDecimal.ZERO) == 0) {
			scorerRatio = BigDecimal.ONE;
		}
		context.setScorerRatio(scorerRatio);
	}
	
	/**
	 * Writes back only auto-scored rows: value keeps the raw score, score is raw times index
	 * ratio, scorer score is raw times scorer ratio; a raw 80 with ratios 0.2 and 0.08 gives 16
	 * and 6.4.
	 */
	public void setIndexScoreValue(SrcScoreContext context,List<DynamicObject> scoreObjs,DynamicObject scoreRow) {
		if(context.isAutoScored()) {
			BigDecimal score = context.getScore().multiply(context.getScorerRatio());

			scoreRow.set("value", context.getScore());
			scoreRow.set("score", context.getScore().multiply(context.getIndexRatio()));
			scoreRow.set("scorerscore", score);
			scoreRow.set("isautoscore", true);
			scoreRow.set("note", context.getNote());
			scoreRow.set("scored", true);
			scoreObjs.add(scoreRow);
		}
	}
}
