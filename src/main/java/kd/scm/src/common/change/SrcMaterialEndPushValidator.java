/*
 * Validates an item-end change bill and stops at the first failed check. validate runs the shared
 * checks for the src_materialend component, then requires entry rows and refuses a change that
 * would end every item of the project. It also refuses repeated supplier plus item pairs and
 * refuses when the project's contract items were already pushed. Last, it requires a sourcing flow
 * on rows flagged for re-sourcing. Every check writes its message and failure into the same
 * ValidateResult that is returned.
 */
package kd.scm.src.common.change;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.src.common.contract.SrcContractUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 标的变更-标的终止变更校验器。
 */
public class SrcMaterialEndPushValidator implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    /**
     * 验证方法。
     *
     * @param validateEvent 验证事件
     * @return 验证结果
     */
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        // 公共验证项
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_materialend");
        if (!result.isSuccess()) {
            return result;
        }

        DynamicObjectCollection rows = result.getChgCompObj().getDynamicObjectCollection("entryentity");

        // 校验分录数据不能为空
        if (rows == null || rows.size() == 0) {
            result.setMessage(ResManager.loadKDString("标的流标变更分录不能为空。", "SrcMaterialEndPushValidator_0", "scm-src-common"));
            result.setSuccess(false);
            return result;
        }

        // 校验是否所有标的均被流标
        isAllPurlistEnd(rows, result);
        if (!result.isSuccess()) {
            return result;
        }

        // 供应商+标的唯一
        Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(rows, "supplier", "purlist", null);
        if (false == ((Boolean) resultMap.get("succed")).booleanValue()) {
            result.setMessage(resultMap.get("message").toString());
            result.setSuccess(false);
            return result;
        }

        // 立项流程不能重复推送合同标的
        String message = SrcContractUtils.contractHasPush(result.getProjectObj());
        if (null != message) {
            result.setMessage(message);
            result.setSuccess(false);
            return result;
        }

        // Its return value is unused because it marks the failure on result directly.
        isSelectSourceType(rows, result);

        return result;

    }

    /**
     * 校验开启“是否重新寻源”标的变更单的分录上是否不为空。
     *
     * @param rows   变更分录
     * @param result 验证结果
     * @return 验证结果
     */
    private ValidateResult isSelectSourceType(DynamicObjectCollection rows, ValidateResult result) {
        // 1、获取开启“是否重新寻源”的数据的信息
        List<DynamicObject> sourceTypeList = rows.stream()
                .filter(e -> e.getString("issource").equals("true"))
                .filter(e -> Objects.isNull(e.getString("srctype")))
                .collect(Collectors.toList());

        // 2、信息不为空时，返回校验不通过
        if (sourceTypeList.size() == 0) {
            return result;
        }

        // 3、提示行及内容：标的
        Set<Integer> materialIdSet = sourceTypeList.stream()
                .map(e -> e.getInt("seq"))
                .collect(Collectors.toSet());


        // Row seq numbers are joined with commas for the message; for example, rows 2 and 5 give
        // "2,5".
        String indexStr = materialIdSet.stream().map(String::valueOf).collect(Collectors.joining(","));


        result.setMessage(String.format(ResManager.loadKDString("第%1$s行分录标的开启了“是否重新寻源”按钮，寻源流程不允许为空。", "SrcMaterialEndPushValidator_1",
                "scm-src-common"), indexStr));
        result.setSuccess(false);
        return result;


    }


    /**
     * 标的流标的验证，所有标的均流标时触发提示语。
     *
     * @param rows   变更分录
     * @param result 验证结果
     * @return 验证结果
     */

    public ValidateResult isAllPurlistEnd(DynamicObjectCollection rows, ValidateResult result) {
        //1、项目已终止的标的数据及本次变更分录中不分供应商终止的标的数据
        long projectId = SrmCommonUtil.getPkValue(result.getProjectObj());
        // Starts from the items already ended in the project and adds the items this change ends
        // without a supplier. Because this is a set, an item counted both ways counts once.
        Set<Long> purListEndIds = new HashSet<>(PdsPurlistUtils.getPurilstEndIds(projectId));
        rows.stream().filter(e -> e.getLong("supplier.id") == 0).map(e -> e.getLong("purlist.purlist.id"))
                .filter(id -> id > 0).forEach(purListEndIds::add);

        //2、项目对应的标的数据
        QFilter purlistFilter = new QFilter("project", "=", projectId);
        // Only item rows with billtype "1" count toward the project's total.
        purlistFilter.and("billtype", "=", "1");
        DynamicObjectCollection purlistRows = QueryServiceHelper.query("src_purlistf7", "id",
                purlistFilter.toArray());
        Set<Long> purListIds = purlistRows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());


        // Example: a project has 3 items and 1 is already ended; ending the other 2 without a
        // supplier gives 3 >= 3, so the check fails. Ending one supplier's offer on an item adds
        // nothing to the count.
        if (purListEndIds.size() >= purListIds.size()) {
            result.setMessage(ResManager.loadKDString("本项目所有标的均要被流标，可能导致流程无法执行，请用 项目终止/废标 进行变更。",
                    "SrcMaterialEndPushValidator_2", "scm-src-common"));
            result.setSuccess(false);
        }


        return result;
    }
}
