/*
 * Refuses the operation when any src_contractentry row of the project shows downstream use: a
 * positive contract or order quantity or amount, a non-empty price list or source list number or
 * id, or a positive protocol quantity. The project id is the bill's own primary key, or, for a
 * src_bidchange bill, the id of its project reference when that is set. A single existence query
 * decides the result, and a null bill returns without changing it.
 */
package kd.scm.src.common.contract;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 寻源合同是否被下推校验
 * <p>
 * 规则：项目已下推合同、订单、价目表、货源清单或协议时不允许操作
 */
public class SrcContractHasPushValidator implements ISrcValidator {


    private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData validatorData) {
        if (null == validatorData.getBillObj()) {
            return;
        }
        //获取单据信息
        DynamicObject billObj = validatorData.getBillObj();
        Long projectId = SrmCommonUtil.getPkValue(billObj);

        // 变更单取其关联的项目
        if ("src_bidchange".equals(billObj.getDataEntityType().getName())) {
            DynamicObject projectObj = billObj.getDynamicObject("project");
            if (Objects.nonNull(projectObj)) {
                projectId = projectObj.getLong("id");
            }
        }
        // 校验项目
        QFilter srcBillidFilter = new QFilter("billid", "=", projectId);
        QFilter contractFilter = new QFilter("contractqty", ">", BigDecimal.ZERO);
        contractFilter.or("contractamt", ">", BigDecimal.ZERO);
        contractFilter.or("contracttaxamt", ">", BigDecimal.ZERO);
        QFilter orderFilter = new QFilter("orderqty", ">", BigDecimal.ZERO);
        orderFilter.or("orderamt", ">", BigDecimal.ZERO);
        orderFilter.or("ordertaxamt", ">", BigDecimal.ZERO);
        QFilter priceListNoFilter = new QFilter("pricelistno", "!=", "");
        priceListNoFilter.or("pricelistid", "!=", "");
        QFilter sourceListNoFilter = new QFilter("sourcelistno", "!=", "");
        sourceListNoFilter.or("sourcelistid", "!=", "");

        QFilter protocolQtyFilter = new QFilter("protocolqty", ">", BigDecimal.ZERO);

        // The billid condition is AND-ed with the OR of all five groups, so any single downstream
        // field is enough. For example, a row with billid 42 and only orderqty 1 matches and
        // blocks the operation.
        QFilter qfilters = srcBillidFilter.and(contractFilter.or(orderFilter).or(priceListNoFilter).or(sourceListNoFilter).or(protocolQtyFilter));
        // 查询项目的合同明细是否已有下推记录
        boolean exists = QueryServiceHelper.exists("src_contractentry", qfilters.toArray());

        if (exists) {
            validatorData.setSucced(false);
            //该项目已经下推采购合同/采购订单/价目表/货源清单/协议签订，不允许进行此操作。
            validatorData.setMessage(ResManager.loadKDString("该项目已经下推采购合同/采购订单/价目表/货源清单/协议签订，不允许进行此操作。",
                    "SrcContractHasPushValidator_2", "scm-src-common", new Object[0]));
        }
    }

}
