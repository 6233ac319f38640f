/*
 * Updates the scorer task of each project in the context after a score commit, and starts the
 * comparison calculation once a project has no score task left in status A, B or C. It does
 * nothing in evaluate mode or in either aptitude-score case. It reads scorer tasks whose id equals
 * a project id in the context. For each project the status step runs first; it collects changed
 * scorer tasks into a list that is saved in one call after the loop. The calculation step, by
 * contrast, runs right away for each project.
 */
package kd.scm.src.common.score.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;

/**
 * description: 处理每个评分组的状态
 *
 */
public class SrcScoreHandleScorerTask implements ISrcScoreCommitScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		if (SrcScoreHelper.isAptitudeScore1(context)||SrcScoreHelper.isAptitudeScore2(context)||context.isEvaluate()) {
			return;
		}
		String selectFields = DynamicObjectUtil.getSelectfields("src_scorertask", false);
		DynamicObject[] scorertaskObjs = BusinessDataServiceHelper.load("src_scorertask", selectFields,
				new QFilter[] { new QFilter("id", "in", context.getProjectSet()) });
		if(scorertaskObjs == null || scorertaskObjs.length == 0){
			return;
		}
		// The initial capacity does not cap the list. It holds only the scorer tasks whose fields
		// actually changed.
		List<DynamicObject> scorertaskList = new ArrayList<>(1);
		for (DynamicObject scorertaskObj : scorertaskObjs) {
			handleScorerTaskStatus(scorertaskObj, scorertaskList);
			syntheticalCalculate(scorertaskObj);
		}
		PdsCommonUtils.saveDynamicObjects(scorertaskList);
	}

	/**
	 * If the project has at least one score task in the scored status, excluding index base types
	 * 4 and 7 and bizstatus E, the scorer task is reloaded in full by the project id. It gets
	 * billstatus SAVE when that field is blank, and scorestatus PROCESSING unless it is already
	 * PROCESSED, so a finished task is not moved back. It is added to the list only when one of
	 * these fields changed, which avoids saving unchanged rows.
	 */
	protected void handleScorerTaskStatus(DynamicObject scorertaskObj, List<DynamicObject> scorertaskList) {
		long projectId = SrmCommonUtil.getPkValue(scorertaskObj);
		QFilter qFilter = new QFilter("project.id", "=", projectId);
		qFilter.and("bizstatus", "=", SrmScoreStatusEnum.SCORED.getValue());
		qFilter.and("indextype.basetype", "!=", "4");
		qFilter.and("indextype.basetype","!=", "7");
		qFilter.and("bizstatus","!=", "E");
		if (QueryServiceHelper.exists("src_scoretask", qFilter.toArray())) {
			DynamicObject scorerTaskObj = BusinessDataServiceHelper.loadSingle(projectId, "src_scorertask");
			boolean isTaskChanged = false;
			if (StringUtils.isBlank(scorerTaskObj.get("billstatus"))) {
				scorerTaskObj.set("billstatus", BillStatusEnum.SAVE.getVal());
				isTaskChanged = true;
			}
			if (!scorerTaskObj.getString("scorestatus")
					.equals(ProcessStatusEnums.PROCESSED.getValue())) {
				scorerTaskObj.set("scorestatus", ProcessStatusEnums.PROCESSING.getValue());
				isTaskChanged = true;
			}
			if (isTaskChanged) {
				scorertaskList.add(scorerTaskObj);
			}
		}
	}

	/**
	 * Runs the synthetical calculation on src_compare for the project once none of its score tasks
	 * is left in status A, B or C, with base types 4 and 7 and bizstatus E excluded from the
	 * check. While any such task remains, nothing happens.
	 */
	protected void syntheticalCalculate(DynamicObject scorertaskObj) {
		long projectId = SrmCommonUtil.getPkValue(scorertaskObj);
		List<String> bizStatus = Arrays.asList(new String[] { "A", "B", "C" });
		QFilter qFilter = new QFilter("project.id", "=", projectId);
		qFilter.and("bizstatus", "in", bizStatus);
		qFilter.and("indextype.basetype", "!=", "4");
		qFilter.and("indextype.basetype","!=", "7");
		qFilter.and("bizstatus","!=", "E");
		if (!QueryServiceHelper.exists("src_scoretask", qFilter.toArray())) {
			SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
		}
	}
}
