/*
 * Decides whether a supplier-invalidation change on a sourcing project may go ahead. validate
 * reads the change bill's project and rejects the change when it has none. validateChgData then
 * checks the changed data passed in the event params: when the supplier component is marked, none
 * of the packages being discarded may already have a technical or commercial bid opening. Last,
 * the change is refused if an audited src_decision record matches the project id. The result
 * starts as failed and becomes successful only after every check passes.
 */
package kd.scm.src.common.change;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @description 供应商废标 变更校验：是否有已审核的定标单
 */
public class SrcSupplierInvalidValidateDecssion implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        // Success is set false up front, so every early return reports failure unless a later step
        // sets it to true.
        ValidateResult result = new ValidateResult();
        result.setSuccess(false);

        DynamicObject bidChangeObj = validateEvent.getObj();
        // 寻源项目信息
        DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
        if (null == projectObj) {
            return getUnSuccedResult(result, ResManager.loadKDString("请填写“寻源项目”。", "SrcSupplierInvalidValidateDecssion_0", "scm-src-common", new Object[0]));
        }
        // Reads the project reference again from the bill; the null check above guarantees it is
        // present here.
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        // 判断是否有要变更的数据（如果有要变更的数据，判断现在的设置能否通过)
        if (!validateChgData(validateEvent, result, projectId)) {
            return result;
        }
        // Matches a decision whose id equals the project id and whose billstatus is the audited
        // value; any such record blocks the change.
        QFilter qfilter = new QFilter("id", "=", projectId);
        qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        if (QueryServiceHelper.exists("src_decision", qfilter.toArray())) {
            return getUnSuccedResult(result, ResManager.loadKDString("该项目的定标单已审核，请先反审核定标单，再进行废标处理。", "SrcSupplierInvalidValidateDecssion_1", "scm-src-common", new Object[0]));
        }

        result.setSuccess(true);

        return result;
    }

    /**
     * 校验要废弃的标段是否已开标
     *
     * @param validateEvent 校验事件
     * @param result        校验结果
     * @param projectId     项目id
     * @return 校验是否通过
     */
    private boolean validateChgData(ValidateEvent validateEvent, ValidateResult result, long projectId) {
        // With no params there is no changed data to check, so the change passes this step.
        Map<String, Object> paramMap = validateEvent.getParams();
        if (CollectionUtils.isEmpty(paramMap)) {
            return true;
        }
        Object supplierInvalidCompObj = paramMap.get("src_supplierinvalid");
        // Any other type, including null, skips the checks and passes.
        if (supplierInvalidCompObj instanceof DynamicObject) {
            DynamicObject supplierCompData = (DynamicObject) supplierInvalidCompObj;
            boolean isSupplier = supplierCompData.getBoolean("issupplier");
            if (!isSupplier) {
                return true;
            }
            // Bid-open package rows are linked to the project through billid.
            QFilter qFilter = new QFilter("billid", "=", projectId);
            // 多标段时，只检查勾选废弃的标段
            boolean isMultiPackage = supplierCompData.getBoolean("ismultipackage");
            if (isMultiPackage) {
                DynamicObjectCollection cols = supplierCompData.getDynamicObjectCollection("entryentity");
                // Only rows with isdiscard set are kept; a row with no package becomes 0L, and the
                // Set merges duplicates. For example, rows (true, 101), (false, 102) and (true,
                // none) give {101, 0}.
                Set<Long> packageIds = cols.stream().filter(col -> col.getBoolean("isdiscard")).map(col -> Optional.ofNullable(col.getDynamicObject("package")).map(DataEntityBase::getPkValue).map(PdsCommonUtils::object2Long).orElse(0L)).collect(Collectors.toSet());
                // Nothing is ticked for discard in a multi-package project, so there is nothing
                // opened to block.
                if (CollectionUtils.isEmpty(packageIds)) {
                    return true;
                }
                qFilter.and("package", "in", packageIds);
            }
            DynamicObject[] bidOpenObjs = BusinessDataServiceHelper.load("src_bidopenpackage", "package,istecopen,isbizopen", qFilter.toArray());
            // A package counts as opened when either its technical or its commercial opening is
            // set; distinct leaves each name once.
            List<String> packageNames = Arrays.stream(bidOpenObjs).filter(obj -> obj.getBoolean("istecopen") || obj.getBoolean("isbizopen")).map(obj -> obj.getString("package.packagename")).distinct().collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(packageNames)) {
                // When the first name is "ByItem", the message refers to the whole project rather
                // than listing package names.
                if ("ByItem".equals(packageNames.get(0))) {
                    getUnSuccedResult(result, ResManager.loadKDString("项目已开标,不允许弃标段。", "SrcSupplierInvalidValidateDecssion_2", "scm-src-common", new Object[0]));
                    return false;
                }
                // Joins the names with "、", so packages A and B give the text "A、B" in the
                // message.
                getUnSuccedResult(result, String.format(ResManager.loadKDString("标段%1$s已开标,不允许弃标段。", "SrcSupplierInvalidValidateDecssion_3", "scm-src-common", new Object[0]), packageNames.stream().collect(Collectors.joining("、"))));
                return false;
            }
            // 标段开标情况检查
            if (QueryServiceHelper.exists("src_bidopenpackage", qFilter.toArray())) {
            }
        }
        return true;
    }
}
