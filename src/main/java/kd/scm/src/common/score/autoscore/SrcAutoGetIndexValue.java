/*
 * Fills the value of each auto-get row from the context's scorer map and saves the filled rows in
 * one batch. For each row the index is loaded into the context; the combined key picks the target
 * objects and the plain key picks the field read from the first of them. Rows whose index or
 * targets are missing are skipped.
 */
package kd.scm.src.common.score.autoscore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.SrcScoreHelper;

/*
 * 自动获取指标值公共方法
 */
public class SrcAutoGetIndexValue implements ISrcAutoGetValue {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		Map<String,DynamicObject[]> targetMap = context.getScorerMap();
		if(targetMap == null || targetMap.size() == 0) {
			return ;
		}
		DynamicObject[] rows = context.getAutoGetValueRows();
		List<DynamicObject> rowList = new ArrayList<> (rows.length);
		for(DynamicObject row : rows) {
			context.setIndexId(row.getLong("index.indexlib.id"));
			SrcScoreHelper.getIndexObj(context);
			if(context.getIndexObj() == null) {
				continue;
			}
			String key = SrcScoreFacade.getIndexKey(context);
			String combKey = SrcScoreFacade.getIndexCombKey(context);
			DynamicObject[] targetObjs = targetMap.get(combKey);
			if(null == targetObjs || targetObjs.length == 0) {
				continue;
			}
			// Property "1" writes into the numeric value field; every other property writes into
			// the text field.
			if(context.getIndexObj().getString("property").equals("1")) {
				row.set("value", targetObjs[0].get(key));
			} else {
				row.set("txtvalue", targetObjs[0].get(key));
			}
			rowList.add(row);
		}
		
		// Only rows that received a value are saved.
		PdsCommonUtils.saveDynamicObjects(rowList);
	}

}
