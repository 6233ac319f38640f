/*
 * Initialises a purchasing project from its flow configuration, marks the flow nodes before the
 * current bill as done, and deletes the project's rows from extension tables. Node marking walks
 * the plain node list in order and stops at the node whose business object is the bill's own
 * entity, so only earlier nodes are updated. Deletion runs one raw delete per extension table on
 * the "pur" route.
 */
package kd.scm.src.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.SubEntryType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;

public class SrcProjectInitUtil {
    
	/**
	 * 初始化采购项目数据
	 */
	public static void initProject(DynamicObject billObj) {
		 // 从流程配置获取流程节点数据
        // 动态创建entryentity
		SrcProjectUtil.createEntryData(billObj);
        // 根据流程配置的组件创建对应扩展单或扩展集合
		SrcProjectUtil.createExtObj(billObj);
        // 扩展子单初始化
		SrcProjectUtil.initAllExtObjs(billObj);
	}
	
	/**
	 * 更新采购项目的节点数据为完成
	 */
	public static void updateProjectFlowStatusByContract(DynamicObject billObj) {
		// Passing false gives every earlier node's bill a not-started business status, except the
		// decision bill.
		initProjectFlowStatus(billObj, false);
	}
	
	/**
	 * 采购项目节点已处理
	 */
	public static void initProjectFlowStatus(DynamicObject billObj, boolean isShowFlow) {
		List<DynamicObject> plainNodeList = PdsFlowConfigUtils.getPlainNode(billObj);
		String nodeName = billObj.getDataEntityType().getName();
		for (int i = 0, nodeSize = plainNodeList.size(); i < nodeSize; i++) {
			DynamicObject nodeCol = plainNodeList.get(i);
			boolean isSubNode = false;
			String bizObject = null;
			// Sub-entry nodes keep their business object and statuses in the sub-flow fields;
			// other nodes use the main flow fields.
			if (nodeCol.getDataEntityType() instanceof SubEntryType) {
				bizObject = nodeCol.getString("subbizobject");
				isSubNode = true;
			} else {
				bizObject = nodeCol.getString("bizobject");
			}
			if (bizObject.equals(nodeName)) {
				break;
			}
			// Each node's bill is loaded by the project's own id, so node bills share the
			// project's primary key.
			QFilter filter = new QFilter("id", QCP.equals, billObj.getPkValue());
			DynamicObject obj = BusinessDataServiceHelper.loadSingle(bizObject,
					"id,billstatus,bizstatus", filter.toArray());
			String bizStatus = ProcessStatusEnums.PROCESSED.getValue();
			// Business status is processed when isShowFlow is true or the node is src_decision,
			// and not started otherwise; audit status "C" is set in both cases.
			if (!isShowFlow && !"src_decision".equals(bizObject)) {
				bizStatus = ProcessStatusEnums.NOTSTARTED.getValue();
			}
			//更改业务状态
			obj.set("bizstatus", bizStatus);
			//更改审核状态
			obj.set("billstatus", "C");
			SaveServiceHelper.save(new DynamicObject[] { obj });
			// The node row's status fields are changed only in memory; this method does not save
			// billObj.
			if (isSubNode) {
				nodeCol.set("subflowbizstatus", "C");
				nodeCol.set("subflowbillstatus", "C");
			} else {
				nodeCol.set("flowbizstatus", "C");
				nodeCol.set("flowbillstatus", "C");
			}
		}
	}
	
	/**
	 * 删除扩展表的数据
	 */
	public static void deleteProjectExtTable(DynamicObject billObj) {
		deleteProjectExtTable(billObj.getLong("id"));
	}
	
	
	/**
	 * 根据projectid删除扩展表数据
	 */
	public static void deleteProjectExtTable(long id) {
		List<String> extObjList = SrcProjectUtil.getAllExtObjs();
		List<String> extNodeList = SrcProjectUtil.getAllExtNode();
		// Extension node tables are appended to the extension object list, so both kinds are
		// cleared.
		extObjList.addAll(extNodeList);
		for (String extTable : extObjList) {
			executeSql(id, extTable);
		}
	}
	
	public static void executeSql(Object id, String extTable) {
		String sql = "delete from %s where fid = ?";
		StringBuilder tableSb = new StringBuilder();
		// The table name is "t_" plus the entity key, for example "src_decision" becomes
		// "t_src_decision", and its rows are deleted by fid.
		tableSb.append("t_").append(extTable); //表名
		sql = String.format(sql, tableSb.toString());
		
		DBRoute dbRoute = new DBRoute("pur");
		DB.execute(dbRoute, sql, new Object[] { id });
	}
}
