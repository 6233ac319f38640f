/*
 * Checks that a change still has supplier entries before it is applied. The result starts as
 * failed, and the project must exist. Which page data is checked depends on the project's manage
 * type. Type "3" reads the item-supplier change data from the event parameters and needs a
 * non-empty "entryentity". Any other type reads the invite-supplier change data and needs a
 * non-empty "entrysupplier". Type "2" also needs every supplier row to carry a package. A missing
 * data object and an empty entry list give the same message.
 */
package kd.scm.src.common.change;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;

/**
 * kd.scm.src.common.change
 * 供应商分录——校验服务
 */
public class SrcSupplierEntityValidateService implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    /**
     * 校验运行时调用
     * @param validateEvent 参数对象
     * @return
     */
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        result.setSuccess(false);
        // The event parameters carry the page's changed data keyed by entity name, and they are
        // read in place of the stored change.
        Map<String,Object> params = validateEvent.getParams();
        DynamicObject bidChangeObj = validateEvent.getObj();
        // 寻源项目
        DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
        //项目不存在
        if(null == projectObj){
            result.setMessage(ResManager.loadKDString("寻源项目不存在。","SrcSupplierEntityValidateService_0", "scm-src-common"));
            return result;
        }

        // The project is read again from the change object, so this is the same object checked for
        // null just above.
        String manageType = bidChangeObj.getDynamicObject("project").getString("managetype");
        if("3".equals(manageType)){
            // 从页面获取变更之后的供应商分录
            Object chgItemSupObj = params.get("src_itemsupplier_chg");
            if(null == chgItemSupObj){
                result.setMessage(ResManager.loadKDString("供应商分录不能为空。","SrcSupplierEntityValidateService_1", "scm-src-common"));
                return result;
            }
            // The parameter value is cast to DynamicObject, so a value of another type would throw
            // here rather than fail validation.
            DynamicObjectCollection chgItemSupRows = ((DynamicObject)chgItemSupObj).getDynamicObjectCollection("entryentity");
            if(chgItemSupRows == null || chgItemSupRows.size() == 0){
                result.setMessage(ResManager.loadKDString("供应商分录不能为空。","SrcSupplierEntityValidateService_1", "scm-src-common"));
                return result;
            }
        }else{
            // 从页面获取变更之后的供应商分录
            Object chgInviteSupObj = params.get("src_invitesupplier_chg");
            if(null == chgInviteSupObj){
                result.setMessage(ResManager.loadKDString("供应商分录不能为空。","SrcSupplierEntityValidateService_1", "scm-src-common"));
                return result;
            }
            DynamicObjectCollection chgInviteSupRows = ((DynamicObject)chgInviteSupObj).getDynamicObjectCollection("entrysupplier");
            if(chgInviteSupRows == null || chgInviteSupRows.size() == 0){
                result.setMessage(ResManager.loadKDString("供应商分录不能为空。","SrcSupplierEntityValidateService_1", "scm-src-common"));
                return result;
            }
            // 按标段
            if("2".equals(manageType)){
                // A package id of 0 means the row has no package. A single such row, e.g. one of
                // three suppliers without a package, fails the whole check.
                boolean anyMatch = chgInviteSupRows.stream().anyMatch(e -> e.getLong("package.id") == 0);
                if(anyMatch){
                    result.setMessage(ResManager.loadKDString("标段不能为空","SrcSupplierEntityValidateService_2", "scm-src-common"));
                    return result;
                }
            }
        }

        // Success is reached only after the branch for the project's manage type has passed every
        // check.
        result.setSuccess(true);
        return result;
    }
}
