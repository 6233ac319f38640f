/*
 * Clears scorer suggestions belonging to the returned scorer rows. The suggestion or opinion
 * entity is chosen by the evaluate flag. Rows are loaded by task, and by scorer or agent. Each row
 * whose scorer and task pair matches a returned scorer gets its score, validity, suggestion text
 * and attachment reset. Every loaded row is saved, including rows that were left unchanged.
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
 * 本类用于退回后清空评分建议表
 */
public class SrcReturnScoreSuggestion implements ISrcScoreReturnHandle {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcScoreContext context) {
    	updateScoreSuggestion(context);
	}
    
    private void updateScoreSuggestion(SrcScoreContext context) {
    	String entityName = (context.isEvaluate()) ? "src_evaluateopinionf7" : "src_scoresuggestionf7";
    	Map<String, DynamicObject[]> scorerMap = context.getScorerMap();
    	DynamicObject[] scorerObjs = scorerMap.get("scorer");
    	Set<Long> taskIdSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("billid.id")).distinct()
    			.collect(Collectors.toSet());
    	Set<Long> scorerSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("scorer.id")).distinct()
    			.collect(Collectors.toSet());
    	Set<Long> agentSet = Arrays.asList(scorerObjs).stream().map(e -> e.getLong("agent.id")).distinct()
    			.collect(Collectors.toSet());
    	// The filter reads: task in the set AND (scorer in the set OR agent in the set). The inner
    	// or binds to the scorer condition before the and is applied. Because of this, rows of
    	// other scorers on the same tasks can load through an agent match.
    	QFilter qfilters = new QFilter("billid", "in", taskIdSet).and(new QFilter("scorer", "in", scorerSet)
				.or("agent", "in", agentSet));
    	String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
    	DynamicObject[] suggestionObjs = BusinessDataServiceHelper.load(entityName,
				selectFields, qfilters.toArray());
		// With no suggestions found the method returns before building keys or saving.
		if (suggestionObjs == null || suggestionObjs.length == 0) {
			return;
		}

		// Each key joins the scorer id and the task id. For example, scorer 11 on task 500 gives
		// "11_500". A row loaded only through its agent, but written by another scorer, fails this
		// test.
		Set<String> keys = Arrays.asList(scorerObjs).stream().map(e -> e.getString("scorer.id") + '_' + e.getString("billid.id"))
				.distinct().collect(Collectors.toSet());
		for (DynamicObject suggestionObj : suggestionObjs) {
			String key = suggestionObj.getString("scorer.id") + '_' + suggestionObj.getString("billid.id");
			if (keys.contains(key)) {
				// scorerscore is set as the string "0", matching how the flags below are written.
				suggestionObj.set("scorerscore", "0");
				suggestionObj.set("isvalid", "0");
				suggestionObj.set("suggestion", null);
				suggestionObj.set("attachment", null);
			}
		}
		SaveServiceHelper.save(suggestionObjs);
	}
}
