/*
 * Builds the tip message shown before a bid opening from the project's tender and quote bills. One
 * filter on the project id is reused for both queries. It is first run against tnd_tenderbill and
 * then, with a first-round condition added, against tnd_quotebill. Each query that returns rows
 * adds one sentence giving two counts: how many distinct suppliers the project went to, and how
 * many of them have an audited, non-terminated bill. When neither query finds rows, the context
 * gets a fallback message and is marked as failed.
 */
package kd.scm.src.common.bidopen.prepare;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenPrepare;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * 竞价开标的提示信息准备工作, 项目引用供应商招标、报价单，构造提示消息
 *
 */
public class SrcBidOpenTipMessagePrepare implements ISrcBidOpenPrepare {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcBidOpenContext context) {
		getNegOpenTipMessage(context);
	}

	/**
	 * Writes to the context in every case, either the built sentences or the fallback text with
	 * the success flag cleared.
	 */
	protected void getNegOpenTipMessage(SrcBidOpenContext context) {
		StringBuilder message = new StringBuilder();

		// 查询投标单和报价单信息
		// 投标单查询字段：提交状态、投标状态、供应商类型、供应商
		// 报价单查询字段：提交状态、报价状态、供应商类型、供应商
		QFilter qfilters = new QFilter("project", "=", context.getBillObj().getPkValue());
		// At this point the filter holds only the project condition, so tender bills from every
		// round are counted.
		DynamicObjectCollection rows = QueryServiceHelper.query("tnd_tenderbill",
				"billstatus,bizstatus,suppliertype,supplier", qfilters.toArray());
		// An empty or null result appends nothing, so the quote sentence can still stand alone.
		if (null != rows && rows.size() > 0) {
			// 项目引用的供应商
			List<DynamicObject> tenderList = rows.stream()
					.filter(PdsCommonUtils.distinctByKey(row -> row.getLong("supplier"))).collect(Collectors.toList());
			// Filters run before the supplier dedupe, so a supplier counts as having bid if any
			// one of its rows passes. For example, rows A audited, A saved and B terminated give 2
			// suppliers sent and 1 bid.
			long count =
					rows.stream().filter(e -> e.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) // 提交状态
							.filter(e -> !Objects.equals(e.getString("bizstatus"), ProcessStatusEnums.TERMINATED.getValue())) // 投标状态
							.filter(PdsCommonUtils.distinctByKey(row -> row.getLong("supplier"))).count(); // 供应商去重
			message.append(String.format(ResManager.loadKDString("该项目共发给供应商(%1$s)家，已投标供应商(%2$s)家。", "SrcBidOpenTipMessagePrepare_0", "scm-src-common", new Object[0]),tenderList.size(), count));
		}
		// This mutates the shared filter, so it must stay after the tender query; moving it
		// earlier would limit tenders to round 1 as well.
		qfilters.and("turns", "=", "1");
		rows = QueryServiceHelper.query("tnd_quotebill", "billstatus,bizstatus,suppliertype,supplier",qfilters.toArray());
		if (null != rows && rows.size() > 0) {
			// 项目引用的供应商
			List<DynamicObject> quoteList = rows.stream()
					.filter(PdsCommonUtils.distinctByKey(row -> row.getLong("supplier"))).collect(Collectors.toList());
			long count =
					rows.stream().filter(e -> e.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) 
							.filter(e -> !Objects.equals(e.getString("bizstatus"), ProcessStatusEnums.TERMINATED.getValue())) 
							.filter(PdsCommonUtils.distinctByKey(row -> row.getLong("supplier"))).count(); 
			message.append(String.format(ResManager.loadKDString("该项目共发给供应商(%1$s)家，已报价供应商(%2$s)家。", "SrcBidOpenTipMessagePrepare_1", "scm-src-common", new Object[0]),quoteList.size(), count));
		}
		// A non-empty builder means at least one of the two queries found rows.
		if (message.length() > 0) {
			context.setMessage(message);
		} else {
			context.setMessage(new StringBuilder(ResManager.loadKDString("该项目没有对应的投标单或报价单，也没有供应商投标或报价。", "SrcBidOpenTipMessagePrepare_2", "scm-src-common", new Object[0])));
			// Marks the preparation as failed so the bid opening knows there is nothing to open.
			context.setSucced(false);
		}

	}
}
