/*
 * Creates one unsaved index entry object for the scheme index currently held on the task context
 * and hands it back through the context. It picks the evaluation or score task detail entity,
 * records the scorer entry type, copies scheme fields and advances the shared sequence counter.
 * Score tasks also get a saved entry status. On a publish operation, score tasks also set aptitude
 * flags on the score task bill according to the item type.
 */
package kd.scm.src.common.score.push;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * <p>评分专家评分任务创建因素对象</p>
 * 
 */
public class SrcScoreTaskCreateIndexEntryObj implements ISrcScoreTaskPush {

	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>评分专家评分任务创建因素对象</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	@Override
	public void process(SrcScoreTaskContext context) {
		createIndexEntryObj(context);
	}

	/**
	 * <p>创建评分条目</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	protected void createIndexEntryObj(SrcScoreTaskContext context) {
		DynamicObject schemeIndex = context.getSchemeIndex();
		String entityName = context.isExpertEvaluate() ? "src_evaluatetask_detail" : "src_scoretask_detail";
		DynamicObject indexObj = BusinessDataServiceHelper.newDynamicObject(entityName);

		EntryProp scorerProp = (EntryProp) indexObj.getDataEntityType().getProperties().get("entryentity");
		// The scorer entry type of entryentity is kept on the context for the scorer rows that are
		// added to this object afterwards.
		context.setScorerType((EntryType) scorerProp.getItemType());
		indexObj.set("billid", context.getScoretaskId());
		indexObj.set("fseq", context.getIndexSeq());
		// Each created entry takes the current sequence value and then bumps the counter, so
		// entries made in one run are numbered consecutively.
		context.setIndexSeq(context.getIndexSeq() + 1);
		indexObj.set("index", schemeIndex.getLong("id"));
		indexObj.set("weight", context.getWeight());
		indexObj.set("indexdimension", schemeIndex.get("indexdimension"));
		indexObj.set("indexrule", schemeIndex.get("indexrule"));
		indexObj.set("isthreshold", schemeIndex.get("isthreshold"));
		indexObj.set("threshold", schemeIndex.get("threshold"));
		indexObj.set("indexlib", schemeIndex.get("indexlib"));

		if ("src_scoretask_detail".equals(entityName)) {

			// 评分条目状态
			indexObj.set("entrystatus", BillStatusEnum.SAVE.getVal());

			// 发布
			if ("publish".equals(context.getOperateKey())) {
				// A missing item type counts as "1". Types "1" and "3" set both flags, "2" sets
				// only isaptitudereply, and "4" sets only ispuraptitude.
				String itemType = PdsCommonUtils.object2String(schemeIndex.get("itemtype"), "1");
				if ("1".equals(itemType) || "2".equals(itemType) || "3".equals(itemType)) {
					context.getScoreTaskObj().set("isaptitudereply", "1");
				}
				if ("1".equals(itemType) || "3".equals(itemType) || "4".equals(itemType)) {
					context.getScoreTaskObj().set("ispuraptitude", "1");
				}
			}
		}

		context.setIndexEntryObj(indexObj);
	}
}
