/*
 * Computes the technical assessment result for the scorer task of each project in the context, and
 * skips evaluate mode. Each scorer task is passed to the helper together with its source type's
 * audit-score flag and the two shared lists. Both lists are saved after the loop, packages first.
 */
package kd.scm.src.common.score.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;

/**
 * description: 计算技术评标结果
 *
 */
public class SrcScoreHandleTecAssess implements ISrcScoreCommitScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		if (context.isEvaluate()) {
			return;
		}
		handleTecAssess(context);
	}

	public void handleTecAssess(SrcScoreContext context) {
		String selectFields = DynamicObjectUtil.getSelectfields("src_scorertask", false);
		DynamicObject[] scorertaskObjs = BusinessDataServiceHelper.load("src_scorertask", selectFields,
				new QFilter[] { new QFilter("id", "in", context.getProjectSet()) });
		// If the projects have no scorer task, there is nothing to assess or save.
		if(scorertaskObjs == null || scorertaskObjs.length == 0){
			return;
		}
		// Both lists start empty and are filled only through the helper call; their initial
		// capacities do not limit their size.
		List<DynamicObject> scorertaskList = new ArrayList<>(1);
		List<DynamicObject> packageList = new ArrayList<>(8);
		for (DynamicObject scorertaskObj : scorertaskObjs) {
			boolean isAuditScore = scorertaskObj.getBoolean("srctype.isauditscore");
			SrcScoreHelper.handleAssessStatus(context, scorertaskObj, scorertaskList, packageList, isAuditScore);
		}
		PdsCommonUtils.saveDynamicObjects(packageList);
		PdsCommonUtils.saveDynamicObjects(scorertaskList);
	}

}
