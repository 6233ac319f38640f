/*
 * Clears the review results tied to the returned scoring tasks so they must be judged again.
 * process chooses the result entities by the context's evaluate flag: one evaluation entity in
 * evaluation mode, otherwise the technical assessment entity and then the aptitude result entity.
 * For each entity, the scorers' task ids select rows by scoretask. Those rows have their aptitude
 * flag and note cleared and are saved; rows of the evaluation entity also lose their grade.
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
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 本类用于退回后清空资格&技术评审结果
 */
public class SrcReturnAptitudeResult implements ISrcScoreReturnHandle {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcScoreContext context) {
    	if (context.isEvaluate()) {
    		updatAptitudeResult(context, "src_evaluateresultf7");
    	} else {
    		updatAptitudeResult(context, "src_bidassess_tec");
    		updatAptitudeResult(context, "src_aptituderesultf7");
    	}
	}
    
    private void updatAptitudeResult(SrcScoreContext context, String entityName) {
    	Map<String, DynamicObject[]> scorerMap = context.getScorerMap();
    	DynamicObject[] scorerObjs = scorerMap.get("scorer");
    	// Task ids are read from each scorer's billid, so several scorers on one task load that
    	// task's results only once.
    	Set<Long> taskIdSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("billid.id")).distinct()
    			.collect(Collectors.toSet());
    	String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
    	DynamicObject[] resultObjs = BusinessDataServiceHelper.load(entityName, selectFields,
				new QFilter[] { new QFilter("scoretask", "in", taskIdSet) });
    	// When no result rows match, there is nothing to reset and no save is made.
    	if (resultObjs == null || resultObjs.length == 0) {
    		return;
		}
    	
    	for (DynamicObject resultObj : resultObjs) {
    		resultObj.set("isaptitude", "0");
    		resultObj.set("aptitudenote", null);
    		// Only the evaluation result entity has a grade field to clear.
    		if ("src_evaluateresultf7".equals(entityName)) {
    			resultObj.set("grade", null);
			}
    	}
    	SaveServiceHelper.save(resultObjs);
    }
}
