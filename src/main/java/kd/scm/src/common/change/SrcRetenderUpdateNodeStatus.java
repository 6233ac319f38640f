/*
 * When technical bids are returned, tries to unaudit six project nodes, in up to five passes.
 * Nodes that succeed go into succedList and are skipped in later passes, so each pass retries only
 * the failures. If a node still fails after the last pass, the result fails with a message;
 * otherwise the default result is returned.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 非本节点状态变更处理
 */
public class SrcRetenderUpdateNodeStatus implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();

		DynamicObject compObj = getCompObj(handleEvent, "src_retender");
		if (!compObj.getBoolean("isreturnbid")) {
			return result;
		}

		// 反审核预定标、对比、评分分配、评标评估、资格标评审2、资格标评审节点，最多重试5轮
		long projectId = handleEvent.getObj().getLong("project.id");
		DynamicObject projectObj = getProjectObj(handleEvent, "src_project");
		List<String> bizNodeList = new ArrayList<String>(8);
		List<String> succedList = new ArrayList<String>(8);
		bizNodeList.add("src_predecision");
		bizNodeList.add("src_compare");
		bizNodeList.add("src_scorertask");
		bizNodeList.add("src_bidassess");
		bizNodeList.add("src_aptitudeaudit2");
		bizNodeList.add("src_aptitudeaudit");

		boolean isSucced = true;
		for (int i = 0; i < 5; i++) {
			// The flag is reset each pass, so after the loop it reflects only the last pass.
			isSucced = true;
			for (String entityName : bizNodeList) {
				if (succedList.contains(entityName)) {
					continue;
				}
				OperationResult opResult = PdsCommonUtils.unAuditCurrentNode(projectId, projectObj, entityName);
				// A null result counts as neither success nor failure, so that node is tried again
				// next pass but does not block.
				if (null == opResult) {
					continue;
				}
				if (opResult.isSuccess()) {
					succedList.add(entityName);
				} else {
					isSucced = false;
				}
			}
			// For example, if src_compare fails in pass 1 and succeeds in pass 2, pass 2 ends with
			// the flag true and the loop stops early.
			if (isSucced) {
				break;
			}
		}

		if (!isSucced) {
			result.setSuccess(false);
			result.setMessage(ResManager.loadKDString("本项目有业务节点无法回退到未审核状态，退回重新投标失败。", "SrcRetenderUpdateNodeStatus_0", "scm-src-common"));
		}

		return result;
	}
}
