/*
 * Moves the project to its termination node and saves it, then logs the outcome. The node the
 * project was in is kept as its terminal node. The current node, its name and the opening status
 * are set to a fixed termination state.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 更新项目当前节点为已终止
 * 
 */
public class SrcBidProjectEndHandleCurrentNode implements IDataHandleService {

	private static final long serialVersionUID = 4779904550923800796L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		long projectId = bidChangeObj.getDynamicObject("project")
				.getLong("id");
		updateCurrentNode(projectId);
		String message = ResManager.loadKDString("变更成功",
				"SrcBidProjectEndHandleCurrentNode_0", "scm-src-common", new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}

	public void updateCurrentNode(long projectId) {
		// 更新项目当前节点、项目节点状态、项目当前节点名称、项目终止节点
		StringBuilder selectSb = new StringBuilder();
		selectSb.append("currentnode").append(",");
		selectSb.append("terminalnode").append(",");
		selectSb.append("openstatus").append(",");
		selectSb.append("currentnodename");
		// Only these four fields are loaded, which are exactly the ones changed and saved below.
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project",
				selectSb.toString());
		// 节点联动 把变更 前的节点 来更新 终止 节点
		projectObj.set("terminalnode", projectObj.get("currentnode"));
		// 节点联动 更新项目当前节点名称
		DynamicObject bizNode = BusinessDataServiceHelper.loadSingleFromCache(1291999207766400000L, "pds_biznode",
				"id,name");
		// terminalnode has already taken the old current node before currentnode is overwritten on
		// the next line. The name is read from the same fixed pds_biznode id that becomes
		// currentnode, so the stored name and id stay consistent.
		projectObj.set("currentnodename", bizNode.getString("name"));
		projectObj.set("currentnode", 1291999207766400000L);
		// The opening status is set to terminated alongside the node fields, so all four are saved
		// together in one call.
		projectObj.set("openstatus", BidOpenStatusEnums.TERMINATED.getValue());
		SaveServiceHelper.save(new DynamicObject[] { projectObj });
	}

	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
}
