/*
 * Builds the query filter that picks which sourcing list rows take part in the totals, and stores
 * it on the context for the later stages.
 */
package kd.scm.src.common.calc.total;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 采购项目：合计计算Facade-数据准备接口实现类-获取采购清单查询的过滤条件
 */
public class SrcTotalGetQFilter implements ISrcTotalPrepare {

  @Override
  public void process(SrcCalcContext context) {
    List<Long> billIds = new ArrayList<>();
    billIds.add(context.getBillId());
    // For a decision summary entity, the id list is handed to SrcCalcHelper.getAllProjectIds so
    // that further project ids can join the filter.
    if (StringUtils.equals(context.getEntityName(), "src_decision_sum")) {
      SrcCalcHelper.getAllProjectIds(billIds);
    }
    //参与合计的result，取系统参数 "0DUM2+6E41IA" 的配置，未配置时默认 1,2,5
    Object orderRatioObj = ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");

    // The setting is a comma-wrapped list. With the default ",1,2,5," the split gives empty ends,
    // which are dropped, leaving 1, 2 and 5.
    String orderRatio = String.valueOf(orderRatioObj == null ? ",1,2,5," : orderRatioObj);
    List<String> orderRatioIndex =
        Arrays.stream(orderRatio.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());

    /*
     * 01、未废标的分项 isdiscarded=0 02、非业务分项 03、结果在配置范围内 04、分项状态为OPENED、DECIDED、SIGNED
     */
    QFilter purlistFilter = new QFilter("project.id", "in", billIds).and("isdiscarded", "=", "0")
        .and("entrystatus", "in",
            Arrays.asList(ProjectStatusEnums.OPENED.getValue(), ProjectStatusEnums.DECIDED.getValue(),
                ProjectStatusEnums.SIGNED.getValue()))
        .and("result", "in", orderRatioIndex);
    //获取非业务分项的数据
    purlistFilter.and("isbizitem", "=", "0");

    context.setPurlistFilter(purlistFilter);
  }

}
