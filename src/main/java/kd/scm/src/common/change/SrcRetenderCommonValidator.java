/*
 * Validates a retender change component in a fixed order and stops at the first failure. It runs
 * the shared commonValidate first. It then checks for a new bid deadline that is not null and lies
 * after the server's current time. At least one of istender or isquote must be ticked. The entry
 * must be non-empty with a tenderid on its first row, and no tenderid may repeat. Each failure
 * goes through getUnSuccedResult on the same result that carries the component from
 * commonValidate.
 */
package kd.scm.src.common.change;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 重新投标校验
 */
public class SrcRetenderCommonValidator implements IDataValidateService {
    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
    	
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_retender");
        if (!result.isSuccess()) {
            return result;
        }
        
        final DynamicObject compObj = result.getChgCompObj();
        Date currentTime = TimeServiceHelper.now();
        
        // 校验投标截止时间
        Date newstopbiddate = compObj.getDate("newstopbiddate");
        if (null == newstopbiddate) {
            return getUnSuccedResult(result, ResManager.loadKDString("投标截止时间不能为空。", "SrcRetenderCommonValidator_0", "scm-src-common"));
        }
        // after() is strict, so a deadline equal to now also fails. For example, a deadline of
        // 10:00:00 checked at 10:00:00 is rejected.
        if (!newstopbiddate.after(currentTime)) {
            return getUnSuccedResult(result, String.format(ResManager.loadKDString("投标截止时间(%1$s)不能早于当前时间(%2$s)。", "SrcRetenderCommonValidator_1", "scm-src-common"),
            		sdf.format(newstopbiddate), sdf.format(currentTime)));
        }
        
		// 校验是否允许
        if (!compObj.getBoolean("istender") && !compObj.getBoolean("isquote")) {
            return getUnSuccedResult(result, ResManager.loadKDString("允许供应商修改标书/允许供应商修改报价，至少需要勾选一个。", "SrcRetenderCommonValidator_4", "scm-src-common"));
        }
		
		// 校验数据完整性
    	DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
		// Only the first row's tenderid is checked for null; the later rows are left to the
		// duplicate check.
		if (rows.size() == 0 || null == rows.get(0).get("tenderid")) {
            return getUnSuccedResult(result, ResManager.loadKDString("退回重新报价的供应商分录不能为空。", "SrcRetenderCommonValidator_3", "scm-src-common"));
		}
		
		// 校验分录重复
        Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(rows, "tenderid", null, null);
        // The helper reports through a map: a "succed" Boolean, and a "message" that is used as
        // the failure text.
        if (!(Boolean) resultMap.get("succed")) {
            return getUnSuccedResult(result, resultMap.get("message").toString());
        }

        return result;
    }
    
    /**
     * Formats both the deadline and the current time to the second for the error message.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
