/*
 * Checks a bid-result change before it is submitted, by running two checks in order on one result.
 * The entry checks on the src_decisionchg component in the event parameters reject an empty entry
 * list, a list with no isnew row, and a list where every row's new result is "6". The share check
 * runs only when the project requires it. It rejects a zero share and any package and
 * purchase-list group whose shares do not add up to exactly 100. Each check returns as soon as the
 * result is already unsuccessful, so at most one failure message is set.
 */
package kd.scm.src.common.change;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * 定标结果变更，分包设置，校验服务
 *
 *
 */
public class SrcBidNumResValidateService implements IDataValidateService {
    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        this.validateChgData(validateEvent, result);
        return result;
    }

    /**
     * 校验变更数据，保证分录数据都是正确的
     *
     *
     * @param validateEvent
     * @param result
     */
    private void validateChgData(ValidateEvent validateEvent, ValidateResult result) {
        if (!result.isSuccess()) {
            return;
        }
        Map<String, Object> paramMap = validateEvent.getParams();
        // With no parameters, nothing is validated and the result stays as it was created.
        if (CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        Object decisionChgCompObj = paramMap.get("src_decisionchg");
        // If the component is absent or not a DynamicObject, the entry checks are skipped, but the
        // share check below still runs.
        if (decisionChgCompObj instanceof DynamicObject) {
            DynamicObject decisionCompData = (DynamicObject) decisionChgCompObj;
            DynamicObjectCollection rows = decisionCompData.getDynamicObjectCollection("entryentity");
            // 验证分录存在，且最少有一行变化的数据，说明有数据发生变化，提交后才能生效
            int rowCount = rows.size();
            if (rowCount == 0) {
                this.getUnSuccedResult(result, ResManager.loadKDString("\u53d8\u66f4\u5206\u5f55\u6570\u636e\u4e3a\u7a7a\uff0c\u4e0d\u9700\u8981\u63d0\u4ea4\u3002", "SrcBidNumResValidateService_6", "scm-src-common", new Object[0]));
                return;
            }
            if (!rows.stream().anyMatch(e -> e.getBoolean("isnew"))) {
                this.getUnSuccedResult(result, ResManager.loadKDString("\u6570\u636e\u65e0\u53d8\u5316\uff0c\u4e0d\u9700\u8981\u63d0\u4ea4\u3002", "SrcBidNumResValidateService_4", "scm-src-common", new Object[0]));
                return;
            }

            // 统计变更为不推荐的行数，不允许全部设置为不推荐
            int unRecommandCount = 0;
            // Counts across all rows, not just the isnew ones. Three rows all set to "6" are
            // rejected; two of three pass.
            for (DynamicObject row : rows) {
                String result_New = row.getString("result_new");
                if ("6".equals(result_New)) {
                    unRecommandCount++;
                }
            }
            if (rowCount == unRecommandCount) {
                this.getUnSuccedResult(result, ResManager.loadKDString("\u4e0d\u80fd\u5168\u90e8\u8bbe\u7f6e\u4e3a\u4e0d\u63a8\u8350\u3002", "SrcBidNumResValidateService_1", "scm-src-common", new Object[0]));
                return;
            }

        }
        // Reached only when the entry checks passed, because each of their failures returns early.
        verifyOrderRatio(validateEvent, result);
    }


    /**
     * 校验标的名称多个供应商中标份额之和，是否为100%
     *
     * @param validateEvent
     * @param result
     */
    private void verifyOrderRatio(ValidateEvent validateEvent, ValidateResult result) {
        if (!result.isSuccess()) {
            return;
        }
        StringBuilder materialName = new StringBuilder();
        Map<String, Object> paramMap = validateEvent.getParams();
        if (CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        // The project's setting decides whether shares are checked at all.
        long projectId = SrmCommonUtil.getPkValue((DynamicObject) validateEvent.getObj().get("project"));
        if (!SrcWinruleUtils.isNeedValidateOrderRatio(projectId)) {
            return;
        }

        Object decisionChgCompObj = paramMap.get("src_decisionchg");
        if (decisionChgCompObj instanceof DynamicObject) {
            DynamicObject decisionCompData = (DynamicObject) decisionChgCompObj;
            DynamicObjectCollection rows = decisionCompData.getDynamicObjectCollection("entryentity");

            // The parameter holds comma-separated result codes; empty segments are dropped, so
            // "1,,2" yields 1 and 2.
            String orderRatio = (String) ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");// 需要校验份额的定标结果
            List<String> orderRatioIndex = Arrays.stream(orderRatio.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());

            // Any row whose new result is one of those codes and whose share equals zero by value
            // (so 0.00 counts) fails the check. The message joins the display names of all
            // configured codes with "/".
            Boolean orderRatioIsBreak = rows.stream().filter(row -> orderRatioIndex.contains(row.getString("result_new"))).anyMatch(e -> BigDecimal.ZERO.compareTo(e.getBigDecimal("orderratio_new")) == 0);
            if (orderRatioIsBreak) {
                String message = orderRatioIndex.stream().map(str -> PdsLettersTypeEnum.fromVal(str).getName()).collect(Collectors.joining("/"));
                this.getUnSuccedResult(result, String.format(ResManager.loadKDString("%1$s\u4f9b\u5e94\u5546\u4efd\u989d\u4e0d\u80fd\u4e3a\u7a7a\u3002", "SrcBidNumResValidateService_2", "scm-src-common", new Object[0]), message));
                return;
            }

            // Rows with other results are ignored. The rest are grouped by package and then by
            // purchase-list row, and each group's orderratio_new values must add up to exactly 100
            // by value. For example, 60 and 40 pass, while 60 and 30 fail.
            Map<String, List<DynamicObject>> packageNameMap = rows.stream().filter(row -> orderRatioIndex.contains(row.getString("result_new"))).
                    collect(Collectors.groupingBy(row -> row.getString("package.id")));

            for (Map.Entry<String, List<DynamicObject>> packageNameEntry : packageNameMap.entrySet()) {
                Map<String, List<DynamicObject>> materialNameMap = packageNameEntry.getValue().stream().collect(Collectors.groupingBy(row -> row.getString("purlist.id")));
                for (Map.Entry<String, List<DynamicObject>> materialNameEntry : materialNameMap.entrySet()) {
                    BigDecimal sum = materialNameEntry.getValue().stream().map(e -> e.getBigDecimal("orderratio_new")).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (sum.compareTo(new BigDecimal(100)) != 0) {
                        // Each failing group adds a leading comma, and substring(1) removes the
                        // first one when the message is built.
                        materialName.append(',').append(materialNameEntry.getValue().get(0).getString("purlist.materialnane"));
                    }
                }
            }

            if (materialName.length() > 0) {
                // The percent text is passed as a format argument rather than written into the
                // pattern, where a bare % would be read by String.format as a format specifier.
                this.getUnSuccedResult(
                        result,
                        String.format(ResManager.loadKDString("\u6807\u7684\u540d\u79f0\u4e3a%1$s\u591a\u4e2a\u4f9b\u5e94\u5546\u4e2d\u6807\u4efd\u989d\u4e4b\u548c\u5fc5\u987b\u4e3a100%2$s", "SrcBidNumResValidateService_5", "scm-src-common", new Object[0]), materialName.substring(1), "%\u3002"));
            }
        }
    }
}
