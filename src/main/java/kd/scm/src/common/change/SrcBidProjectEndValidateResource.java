/*
 * Checks the end change's src_projectend component data before submit. Without that data it fails
 * and asks for the bill to be saved first. With issource "1" it passes at once. Otherwise both a
 * new sourcing type and a non-blank new sourcing name are required.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 验证重新寻源信息是否填写
 * 
 *
 */
public class SrcBidProjectEndValidateResource implements IDataValidateService {

    private static final long serialVersionUID = 8105048160440963722L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        DynamicObject endChgObj = TemplateUtil.getCompData(validateEvent.getObj(), "src_projectend");
        if (null == endChgObj) {
            return getUnSuccedResult(result,
                    ResManager.loadKDString("请先保存单据后，再提交。", "SrcBidProjectEndValidateResource_0", "scm-src-common"));
        }

        String issource = endChgObj.getString("issource");
        // Any other issource value, including null, falls through to the re-sourcing field checks.
        if ("1".equals(issource)) {
            return result;
        }

        // The change passes only if srctype is set and bidname is non-blank; a missing type or a
        // null, empty or whitespace-only name fails with the same message.
        if (null != endChgObj.getDynamicObject("srctype") && !StringUtils.isBlank(endChgObj.getString("bidname"))) {
            return result;
        } else {
            return getUnSuccedResult(result,
                    ResManager.loadKDString("重新寻源时，新寻源流程、新寻源名称不能为空。", "SrcBidProjectEndValidateResource_1", "scm-src-common"));
        }
    }
}
