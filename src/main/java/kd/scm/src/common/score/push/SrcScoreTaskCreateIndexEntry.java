/*
 * Builds one index entry for each scheme index that belongs to the context's index type and
 * applies to the current tender supplier. Each entry gets a single scorer sub-entry, and the
 * entries are collected in the context's index list. The facade calls take only the context, so
 * the scheme index, scorer rows and score are set on it before each call.
 */
package kd.scm.src.common.score.push;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * <p>评分专家评分任务创建因素条目</p>
 * 
 */
public class SrcScoreTaskCreateIndexEntry implements ISrcScoreTaskPush {

	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>评分专家评分任务创建因素条目</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	@Override
	public void process(SrcScoreTaskContext context) {
		createIndexEntry(context);
	}

	/**
	 * <p>创建因素条目</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	protected void createIndexEntry(SrcScoreTaskContext context) {
		for (DynamicObject schemeIndex : context.getSchemeIndexs()) {

			// 评分类别
			if (schemeIndex.getLong("indextype.id") != context.getIndextypeId()) {
				continue;
			}

			// 过滤投标人
			long supplierId = schemeIndex.getLong("supplier.id");
			// A supplier id of 0 or less means the scheme index applies to every bidder. Otherwise
			// it must match the tender supplier.
			if (supplierId > 0 && supplierId != context.getTenderSupplier().getLong("supplier.id")) {
				continue;
			}

			context.setSchemeIndex(schemeIndex);

			// 创建因素对象
			SrcScoreTaskFacade.createIndexEntryObj(context);
			DynamicObject indexObj = context.getIndexEntryObj();

			// 默认一个评委
			context.setScorerSeq(1);
			context.setScorerObjs(indexObj.getDynamicObjectCollection("entryentity"));

			context.setScore(schemeIndex.getBigDecimal("score"));

			// 创建评委条目
			SrcScoreTaskFacade.createScorerSubEntry(context);

			context.getIndexObjs().add(indexObj);
		}
	}
}
