/*
 * Reopens the scoring or evaluation tasks behind the returned scorer rows. The evaluate flag
 * chooses the task entity. Tasks are loaded by the scorers' distinct task ids. Each task then
 * receives business status "B", a zero total score and a validity flag of "0", and all tasks are
 * saved.
 */
package kd.scm.src.common.score.analyse;

import java.math.BigDecimal;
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
 * 本类用于退回后评标任务是否有效、评标任务业务状态清空
 */
public class SrcReturnScoreTask implements ISrcScoreReturnHandle {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcScoreContext context) {
    	updateScoreTask(context);
	}
    
    private void updateScoreTask(SrcScoreContext context) {
    	Map<String, DynamicObject[]> scorerMap = context.getScorerMap();
    	String entityName = context.isEvaluate() ? "src_evaluatetaskf7" : "src_scoretaskf7";
    	DynamicObject[] scorerObjs = scorerMap.get("scorer");
    	Set<Long> taskIdSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("billid.id")).distinct()
    			.collect(Collectors.toSet());
    	DynamicObject[] taskObjs = BusinessDataServiceHelper.load(entityName, "id,bizstatus,sumscore,isvalid",
    			new QFilter[] { new QFilter("id", "in", taskIdSet) });
    	// When no task matches, nothing is saved.
    	if (taskObjs == null || taskObjs.length == 0) {
    		return;
		}

		for (DynamicObject taskObj : taskObjs) {
			// Every loaded task is reset the same way, whatever its current status.
			taskObj.set("bizstatus", "B");
			taskObj.set("sumscore", BigDecimal.ZERO);
			taskObj.set("isvalid","0");
		}
		SaveServiceHelper.save(taskObjs);
	}
}
