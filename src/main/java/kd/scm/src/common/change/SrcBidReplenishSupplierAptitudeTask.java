/*
 * Republishes the supplier qualification task after a replenish change. It gets the project's
 * src_aptitudeaudit data and returns the untouched default result if that data is missing, its
 * billstatus is not SAVE, or isSupplierReplyAptitude is false. It also returns early if no
 * src_aptitudetask with isaptitude "1" exists for the project. Otherwise it pushes the score task
 * in "publish" mode with an empty list and turns the returned map into success or failure.
 */
package kd.scm.src.common.change;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcAptitudeUtils;

public class SrcBidReplenishSupplierAptitudeTask implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject projectObj = getProjectObj(handleEvent, "src_aptitudeaudit");
        // Only audit data still in the SAVE bill status goes on; any other status or missing data
        // ends here with the default result.
        if (null == projectObj || !BillStatusEnum.SAVE.getVal().equals(projectObj.getString("billstatus"))) {
            return result;
        }

        if (!SrcAptitudeUtils.isSupplierReplyAptitude(projectObj)) {
            return result;
        }
        QFilter qfilter = new QFilter("project", QCP.equals, SrmCommonUtil.getPkValue(projectObj));
        qfilter.and("isaptitude", QCP.equals, "1");
        // The push happens only when at least one qualification task flagged isaptitude "1" exists
        // for this project.
        if (!QueryServiceHelper.exists("src_aptitudetask", qfilter.toArray())) {
            return result;
        }

        Map<String, Object> resultMap = SrcBidOpenFacade.pushScoreTask(null, projectObj, "publish",
                Collections.emptyList());
        // The "succed" key is converted with object2Boolean, and a missing message becomes ""
        // through the default argument.
        boolean isSucced = PdsCommonUtils.object2Boolean(resultMap.get("succed"));
        String message = PdsCommonUtils.object2String(resultMap.get("message"), "");
        if (isSucced) {
            result.setSuccess(true);
            result.setMessage(ResManager.loadKDString("发布资审协同任务成功。", "SrcBidReplenishSupplierAptitudeTask_0",
                    "scm-src-common"));
        } else {
            // On failure the map's message is returned as is, which may be the empty default.
            result.setSuccess(false);
            result.setMessage(message);
        }
        return result;
    }
}
