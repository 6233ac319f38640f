/*
 * Clears the decision amounts of sourcing rows whose result is outside the configured set that
 * counts toward totals, and saves only the rows it changed. The rows are reloaded from
 * src_purlistf7 for the project instead of being taken from the context. The result set comes from
 * the same system setting and default as the purchase list filter.
 */
package kd.scm.src.common.calc.total;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理丢标供应商分项的无效数据：丢标时价格需清零
 */
public class SrcTotalHandleInvalidData implements ISrcTotalProcess {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		//丢标需要将丢标价格置为0
		DynamicObject[] rows = getAllPurlistObjs(context);
		if (rows.length == 0) {
			return;
		}
		List<DynamicObject> purlistObjs = new ArrayList<>(rows.length);
		handleLostPurlist(rows, purlistObjs);
		PdsCommonUtils.saveDynamicObjects(purlistObjs);
	}

	//丢标供应商分项行单价置为0
	protected void handleLostPurlist(DynamicObject[] rows, List<DynamicObject> purlistObjs) {
		Object orderRatioObj = ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");
		String orderRatioStr = String.valueOf(orderRatioObj == null ? ",1,2,5," : orderRatioObj);
		List<String> orderRatioList = Arrays.stream(orderRatioStr.split(",")).filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList());
		for (DynamicObject row : rows) {
			//非中标供应商的分项行，税单价或者单价大于零，则清零
			if (!orderRatioList.contains(row.getString("result")) && (row.getBigDecimal("price4").compareTo(BigDecimal.ZERO) > 0 || row.getBigDecimal("price5").compareTo(BigDecimal.ZERO) > 0)){
				row.set("price4", 0);
				row.set("price5", 0);
				row.set("price6", 0);
				row.set("price7", 0);
				purlistObjs.add(row);
			}
		}
	}

	protected DynamicObject[] getAllPurlistObjs(SrcCalcContext context) {
		// Selects rows of the project that are not discarded, have entry status "C" and have
		// isdecision 0.
		QFilter qFilter = new QFilter("project", "=", context.getBillId());
		qFilter.and("isdiscarded", "=", "0");
		qFilter.and("entrystatus", "=", "C");
		qFilter.and("isdecision", "=", "0");
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", Boolean.FALSE);
		return BusinessDataServiceHelper.load("src_purlistf7", selectFields, qFilter.toArray());
	}

}
