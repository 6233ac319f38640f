/*
 * Refuses a bid-document change that carries nothing to apply. After the shared validation it
 * checks, in order, that the change has a project, that the "src_biddoc_chg" parameter is present,
 * that its entry rows exist, and that at least one row has a replacement attachment. The first two
 * checks fail without a message of their own.
 */
package kd.scm.src.common.change;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description “更换标书” 验证变更一：若变更单分录为空，或变更单分录中并无任何一行变更，则不允许提交。
 */
public class SrcBidDocChgNoChangeValidator implements IDataValidateService{

	private static final long serialVersionUID = 1L;

	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {
		ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_biddoc_chg");
		if(!result.isSuccess()) {
			return result;
		}
		
		// The project is read straight from the event object, apart from whatever the shared check
		// looked at.
		DynamicObject projectObj = (DynamicObject) validateEvent.getObj().get("project");
		if(null == projectObj) {
			// Only the flag is cleared; any message left by the shared check is what the caller
			// sees.
			result.setSuccess(false);
			return result;
		}
		
		Map<String, Object> params = validateEvent.getParams();
		Object bidDocChgObj = params.get("src_biddoc_chg");
		if(null == bidDocChgObj) {
			result.setSuccess(false);
			return result;
		}
		
		DynamicObjectCollection bidDocChgObjRows =  ((DynamicObject)bidDocChgObj).getDynamicObjectCollection("entryentity");
		if(bidDocChgObjRows.size() == 0) {
			// 验证不通过：变更单分录为空,不允许提交。
			return getUnSuccedResult(result,
					ResManager.loadKDString("变更单分录为空,不允许提交。", "SrcBidDocChgNoChangeValidator_0", "scm-src-common", new Object[] {}));
		}
		// A row counts as changed only if its bidattach_new collection is non-empty, the same
		// filter the document-change handler uses.
		List<DynamicObject> newBidattachList = bidDocChgObjRows.stream()
        		.filter(e -> e.getDynamicObjectCollection("bidattach_new").size() > 0)					// 只取分录行中“更换标书附件”不为空的行
        		.collect(Collectors.toList());									

        if (newBidattachList.size() == 0) {
        	// 验证不通过：变更单没有变化，不允许提交。
            return getUnSuccedResult(result, ResManager.loadKDString("变更单没有变化，不允许提交。", 
            		"SrcBidDocChgNoChangeValidator_1", "scm-src-common", new Object[] {}));
        }
		
		// Success is set explicitly here, after every check has passed.
		result.setSuccess(true);
		return result;
	}

}
