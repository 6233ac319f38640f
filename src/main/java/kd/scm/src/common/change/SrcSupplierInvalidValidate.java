/*
 * Checks a supplier-invalidation bid change before submission and returns a failed result with a
 * message at the first rule it breaks. The change needs a project, the saved src_supplierinvalid
 * data, and a src_supplierinvite record for the project. Its rows also need a supplier on every
 * row, at least one discarded row, and a reason on each discarded row. Only when all of these pass
 * is the result marked successful.
 */
package kd.scm.src.common.change;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @Description 供应商废标校验
 */
public class SrcSupplierInvalidValidate implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        // Starts as failed so every early return carries a failed result; only the end of the
        // method sets success.
        result.setSuccess(false);
        //获取页面数据
        DynamicObject bidChangeObj = validateEvent.getObj();
        DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
        //① 验证项目不能为空
        if (null == projectObj){
            return getUnSuccedResult(result,
                    ResManager.loadKDString("请填写“寻源项目”。", "SrcSupplierInvalidValidate_0", "scm-src-common"));
        }
        // ② 验证“供应商废标”数据是否保存
        DynamicObject invalidDataObj = null;
        Map<String, Object> params = validateEvent.getParams();
        // When the event carries params, the data is taken only from their src_supplierinvalid
        // entry and the stored component data is not read. A missing or non-DynamicObject entry
        // leaves the data null and leads to the save prompt below.
        if (null != params) {
            Object invalidObj = params.get("src_supplierinvalid");
            if (null != invalidObj && invalidObj instanceof DynamicObject) {
                invalidDataObj = (DynamicObject) invalidObj;
            }
        } else {
            invalidDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        }

        if (null==invalidDataObj){
            return getUnSuccedResult(result,
                    ResManager.loadKDString("请确认已“保存”数据，如未保存数据，将无法提交成功。", "SrcSupplierInvalidValidate_1", "scm-src-common"));
        }
        //③ 验证项目是否已发标
        QFilter qfilter = new QFilter("billid", "=", projectObj.getPkValue());
        if (!QueryServiceHelper.exists("src_supplierinvite", qfilter.toArray())){
            return getUnSuccedResult(result,
                    ResManager.loadKDString("该项目未发标，请直接修改供应商，无需进行供应商废标处理。", "SrcSupplierInvalidValidate_2", "scm-src-common"));
        }
        //④ 验证“供应商废标”数据中供应商字段，如果是空，提示用户“该项目的所有供应商均已被废标了，无需再进行废标处理。”,不让提交
        DynamicObjectCollection rows = invalidDataObj.getDynamicObjectCollection("entryentity");

        // A single row with a blank supplier fails the whole check, even when other rows name
        // suppliers.
        if (rows.stream().anyMatch(e -> StringUtils.isBlank(e.getString("supplier")))) {
            return getUnSuccedResult(result,
                    ResManager.loadKDString("该项目的所有供应商均已被废标了，无需再进行废标处理。", "SrcSupplierInvalidValidate_3", "scm-src-common"));
        }
        //⑤ 验证“供应商废标”数据中是否勾选废标，如果没有，提交不让提交，提示“您没有设置废标供应商，请设置后再提交。”
        if (!rows.stream().anyMatch(e -> e.getBoolean("isdiscard"))){
            // Reached when no row is discarded. An empty entry collection also ends here, because
            // it passes the blank-supplier check (anyMatch on no rows is false) and has nothing
            // discarded.
            return getUnSuccedResult(result, ResManager.loadKDString("您没有设置废标供应商，请设置后再提交。", "SrcSupplierInvalidValidate_4", "scm-src-common"));
        }
       //⑥ 验证“供应商废标”数据中，勾选废标的供应商，是否填写了废标的“废标原因”，如果没有，提交不让提交，提示“废标供应商的废标原因不能为空，请填写废标原因后再提交。”
        if (rows.stream().anyMatch(e -> e.getBoolean("isdiscard") && StringUtils.isBlank(e.getString("reason")))){
            // Only discarded rows need a reason; kept rows with a blank reason pass.
            return getUnSuccedResult(result,
                    ResManager.loadKDString("废标供应商的废标原因不能为空，请填写废标原因后再提交。",
                    "SrcSupplierInvalidValidate_5",
                    "scm-src-common",  new Object[0]));
        }
        result.setSuccess(true);
        return result;
    }
}
