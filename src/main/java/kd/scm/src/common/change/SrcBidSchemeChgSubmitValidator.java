/*
 * Rejects submission of a bid scheme change bill when no row of its scheme-change component has a
 * new scheme or a new scorer.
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
 * 判断评审方案是否发生变化
 *
 */
public class SrcBidSchemeChgSubmitValidator implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        DynamicObject projectObj = (DynamicObject) validateEvent.getObj().get("project");
        if (null == projectObj) {
            // A missing project or a missing scheme-change component fails with an empty message.
            return getUnSuccedResult(result, "");
        }
        Map<String, Object> params = validateEvent.getParams();
        Object newBidSchemeObj = params.get("src_bidschemechg");
        if (null == newBidSchemeObj) {
            return getUnSuccedResult(result, "");
        }
        DynamicObjectCollection newBidSchemeRows = ((DynamicObject) newBidSchemeObj)
                .getDynamicObjectCollection("entryentity");
        Boolean flag = false;
        for (DynamicObject newBidSchemeRow : newBidSchemeRows) {
            long newSchemeId = newBidSchemeRow.getLong("newscheme.id");
            DynamicObjectCollection newscorer = (DynamicObjectCollection) newBidSchemeRow.get("newscorer");
            // A row counts as changed when it has a new scheme id or at least one new scorer; the
            // first such row ends the scan.
            if (newSchemeId == 0 && newscorer.size() == 0) {
                // 原方案未变更保留
                continue;
            }
            // 存在变更
            flag = true;
            break;
        }
        // Reaching here with flag still false covers both an empty entry list and a list of only
        // unchanged rows.
        if (!flag) {
            // 变更单没有变化，不允许提交。
            return getUnSuccedResult(result, ResManager.loadKDString("变更单没有变化，不允许提交。",
                    "SrcBidSchemeChgSubmitValidator_0", "scm-src-common", new Object[0]));
        }
        result.setSuccess(true);
        return result;
    }

}
