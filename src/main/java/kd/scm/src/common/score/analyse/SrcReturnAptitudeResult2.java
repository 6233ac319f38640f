/*
 * Clears the second aptitude review results of the returned scoring tasks, and does nothing in
 * evaluation mode. Rows of src_aptituderesult2f7 whose scoretask is among the scorers' distinct
 * task ids get their aptitude flag set to "0" and their note cleared. All of them are then saved
 * in one call.
 */
package kd.scm.src.common.score.analyse;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 资格评审结果
 */
public class SrcReturnAptitudeResult2 implements ISrcScoreReturnHandle {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		// Returns in evaluation mode leave these results untouched.
		if (context.isEvaluate()) {
			return;
		}
		
		updatAptitudeResult(context.getScorerMap(), "src_aptituderesult2f7");
	}

	private void updatAptitudeResult(Map<String, DynamicObject[]> scorerMap, String entityName) {
		DynamicObject[] scorerObjs = scorerMap.get("scorer");
		Set<Long> taskIdSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("billid.id")).distinct()
				.collect(Collectors.toSet());

		// Only id and the two fields being reset are loaded.
		DynamicObject[] resultObjs = BusinessDataServiceHelper.load(entityName, "id,isaptitude,aptitudenote",
				new QFilter[] { new QFilter("scoretask", "in", taskIdSet) });
		// Without matching rows the method ends before any save.
		if (resultObjs == null || resultObjs.length == 0) {
			return;
		}

		for (DynamicObject resultObj : resultObjs) {
			resultObj.set("isaptitude", "0");
			resultObj.set("aptitudenote", null);
		}
		SaveServiceHelper.save(resultObjs);
	}
}
