/*
 * Prepare stage that stores two things in the context: the list of order-ratio codes from a system
 * parameter, and the filter later stages use to select the bill's purchase list rows.
 */
package kd.scm.src.common.calc.ratio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.src.common.calc.SrcCalcContext;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 获取查询条件
 */
public class SrcRatioGetQFilter implements ISrcRatioPrepare {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		// 1.获取项目id
		List<Long> billIds = new ArrayList<>();
		billIds.add(Long.valueOf(context.getBillId()));

		// 2.准备订单金额比例数据
		Object orderRatioObj = ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");
		// When the parameter is absent, the fallback ",1,2,5," is used. Splitting it on commas
		// yields empty leading and trailing entries, which the filter below drops, leaving [1, 2,
		// 5].
		String orderRatio = String.valueOf(orderRatioObj == null ? ",1,2,5," : orderRatioObj);
		List<String> orderRatioResults = Arrays.stream(orderRatio.split(",")).filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList());
		context.setOrderRatioResults(orderRatioResults);

		// 3.查询对应项目且有效、状态为已开标、已决标、已签订的非业务项采购清单
		QFilter purlistFilter = new QFilter("project" + "." + "id", "in", billIds);
		purlistFilter.and("isdiscarded", "=", "0");
		// Matches only non-discarded rows whose entry status is opened, decided or signed.
		purlistFilter.and("entrystatus", "in", Arrays.asList(ProjectStatusEnums.OPENED.getValue(),
				ProjectStatusEnums.DECIDED.getValue(), ProjectStatusEnums.SIGNED.getValue()));
		purlistFilter.and("isbizitem", "=", "0");
		context.setPurlistFilter(purlistFilter);
	}
}
