/*
 * On unaudit, deletes the project's generated contract entries and then their tiers, but keeps
 * entries whose purchase-list rows are still marked as decided.
 */
package kd.scm.src.common.contract;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 反审核时寻源定标处理器
 *
 */
public class SrcDecisionContractHandlerUnAudit implements ISrcDecisonToContractHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		deleteContractEntry(context);
	}

	/**
	 * 清理合同分录
	 */
	protected void deleteContractEntry(ExtPluginContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qfilters = new QFilter("billid", "=", projectId);
		// Without a non-empty id list from the context, every entry of the project is a candidate.
		if(null != context.getPurlistIds() && context.getPurlistIds().size() > 0)
			qfilters.and("purlist","in",context.getPurlistIds());
		
		// Entries for rows flagged isdecision "1" survive the unaudit.
		qfilters.and("purlist", "not in", getIsDecisionPurlistIds(projectId));
		// Entry ids are collected before the delete because tiers are removed by entryid, and the
		// entries can no longer be queried once deleted.
		DynamicObjectCollection rows = QueryServiceHelper.query("src_contractentry", "id", qfilters.toArray());
		Set<Long> entryIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());

		DeleteServiceHelper.delete("src_contractentry", qfilters.toArray());

		// 删除生成的合同阶梯
		QFilter tieredfilters = new QFilter("entryid","in",entryIds);
		DeleteServiceHelper.delete("src_contract_tiered", tieredfilters.toArray());
	}
	
	/**
	 * 获取已定标的物料 ID列表
	 * @param projectId
	 * @return
	 */
	protected Set<Long> getIsDecisionPurlistIds(long projectId){
		// Decided rows are matched by the project field and the flag value "1".
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and("isdecision", "=", "1");
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "purlist.id", qfilters.toArray());
		return rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
	}

}
