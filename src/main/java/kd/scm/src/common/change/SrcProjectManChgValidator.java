/*
 * Validates a project-member change by first running the shared bid-change check for
 * "src_projectman_chg" and then requiring a project on the bill and the component in the event
 * parameters. It rejects a bill that names neither a new project creator nor any row with a new
 * bidder.
 */
package kd.scm.src.common.change;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcProjectManChgValidator implements IDataValidateService {
    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_projectman_chg");
        if (!result.isSuccess()) {
            return result;
        }
        DynamicObject projectObj = (DynamicObject)validateEvent.getObj().get("project");
        if( null == projectObj ){
            // A missing project fails without setting a message here.
            result.setSuccess(false);
            return result;
        }

        Map<String, Object> params = validateEvent.getParams();
        Object proManChgObj = params.get("src_projectman_chg");
        if( null == proManChgObj ){
            // A missing component fails with an empty message.
            return getUnSuccedResult(result, "");
        }

        DynamicObject newProjectCreator = ((DynamicObject)proManChgObj).getDynamicObject("newprojectcreator");
        DynamicObjectCollection proManChgObjRows = ((DynamicObject)proManChgObj).getDynamicObjectCollection("entryentity");
        // Rows count only when the new bidder id is non-zero; for example, two rows without a new
        // bidder and no new creator leave an empty list, so the bill is rejected.
        List<DynamicObject> newBidderList = (List<DynamicObject>) proManChgObjRows.stream().filter(
                e -> e.getLong("newbidder.id") != 0L).collect(Collectors.toList());
        if( Objects.isNull(newProjectCreator) && newBidderList.size() == 0 ){
            return getUnSuccedResult(result,
                    ResManager.loadKDString("变更单没有变化，不允许提交。",
                            "SrcProjectManChgValidator_0", "scm-src-common", new Object[0]));
        }

        result.setSuccess(true);
        return result;
    }
}
