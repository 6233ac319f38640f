/*
 * Init stage that makes sure a src_decisionsum_sup configuration record exists for the bill. It
 * stamps that record with the project's currency and budget, then copies the record's settings
 * into the context. createDecisionsumObj saves before setRatioCalcWay queries, so the record is
 * found even on the first run. The compBillId set here is the id later stages use to filter result
 * rows.
 */
package kd.scm.src.common.calc.ratio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * @description 获取计算方式
 */
public class SrcRatioInitCalcWay implements ISrcRatioInit {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {

		// 创建数量金额汇总方案
		List<Long> billIds = new ArrayList<>();
		billIds.add(Long.valueOf(context.getBillId()));

		long currencyId = 0;
		BigDecimal sumAmount = BigDecimal.ZERO;

		// 查询项目，取币别、金额
		DynamicObjectCollection projectObjs = QueryServiceHelper.query("src_project_base",
				"currency.id" + "," + "amount",
				new QFilter[] { new QFilter("id", "in", billIds) });

		// Currency comes from the first project returned, and the budget is the sum of amount over
		// all returned rows. If no project is found, currency stays 0 and the budget stays zero.
		if (projectObjs != null && projectObjs.size() > 0) {
			// 1.币别
			currencyId = projectObjs.get(0).getLong("currency.id");
			// 2.自动计算预算金额
			sumAmount = projectObjs.stream().map(e -> e.getBigDecimal("amount"))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		}

		this.createDecisionsumObj(context, currencyId, sumAmount);
		this.setRatioCalcWay(context);
	}

	/**
	 * @description 创建数量金额汇总方案
	 * @param context
	 * @param currencyId 币别
	 * @param sumAmount  预算金额
	 */
	protected void createDecisionsumObj(SrcCalcContext context, long currencyId, BigDecimal sumAmount) {

		// Matches the record either by its own id equal to the bill id, or by parentid holding the
		// bill id as a string.
		QFilter qFilter = new QFilter("id", "=", context.getBillId())
				.or("parentid", "=", String.valueOf(context.getBillId()));
		DynamicObject compObj = BusinessDataServiceHelper.loadSingle("src_decisionsum_sup",
				"id" + "," + "currency" + "," + "budgetamount",
				qFilter.toArray());
		// A new record links to the bill through parentid and starts with sumtype "1" and isprice
		// on.
		if (compObj == null) {
			compObj = BusinessDataServiceHelper.newDynamicObject("src_decisionsum_sup");
			compObj.set("parentid", context.getBillId());
			compObj.set("entitykey", "src_decisionsum_sup");
			compObj.set("sumtype", "1");
			compObj.set("isprice", Boolean.TRUE);
		}
		// 默认币别：项目币别
		compObj.set("currency", currencyId);

		compObj.set("budgetamount", sumAmount);

		SaveServiceHelper.save(new DynamicObject[] { compObj });
	}

	protected void setRatioCalcWay(SrcCalcContext context) {

		QFilter qfilter = new QFilter("id", "=", context.getBillId())
				.or("parentid", "=", String.valueOf(context.getBillId()));

		String selectFields = "id,sumtype,isproject,ispackage,iscategory,isprice,isallsupplier";

		DynamicObject configObj = QueryServiceHelper.queryOne("src_decisionsum_sup", selectFields,
				qfilter.toArray());
		// Without a record, the context keeps whatever calculation way and flags it already held.
		if (configObj == null) {
			return;
		}

		String calcWay = configObj.getString("sumtype");
		// A null or blank sumtype is treated as "1".
		if (calcWay == null || "".equals(calcWay.trim())) {
			calcWay = "1";
		}
		context.setRatioCalcWay(calcWay);
		context.setAllSupplier(configObj.getBoolean("isallsupplier"));
		context.setIsproject(configObj.getBoolean("isproject"));
		context.setIspackage(configObj.getBoolean("ispackage"));
		context.setIscategory(configObj.getBoolean("iscategory"));
		context.setIsprice(configObj.getBoolean("isprice"));
		// compBillId is the configuration record's own id. This can differ from the bill id when
		// the record was matched through parentid.
		context.setCompBillId(configObj.getLong("id"));
	}

}
