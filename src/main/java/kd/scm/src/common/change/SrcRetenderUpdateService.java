/*
 * Applies a "return for re-tender" change to the tender bills it names and to the project's
 * stop-bid date. The component data is looked up by the change object's id, and a missing
 * component yields an empty result. Each named tender bill takes the component's receive and quote
 * flags and its new stop-bid date, and its round number goes up by one. The project then gets the
 * same stop-bid date. The result is marked successful and the message is logged on the change.
 */
package kd.scm.src.common.change;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
* @description 退回重新投标--更新投标单、项目截标时间
*
*/
public class SrcRetenderUpdateService implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        //获取组件数据
        DynamicObject compObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_retender");

        if (null == compObj) {
            return result;
        }

        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // Unlike the other re-tender handlers, these are tender bill ids, not supplier ids.
        // Duplicate entries for one bill merge, so each bill's round is raised once per run.
        Set<Long> billIds = rows.stream().map(e -> e.getLong("tenderid.id")).collect(Collectors.toSet());

        // 投标供应商更新
        QFilter qfilter = new QFilter("id", QCP.in, billIds);
        DynamicObject[] billObjs = PdsCommonUtils.loadBillObjsByQFilter("tnd_tenderbill", qfilter);
        for (DynamicObject billObj : billObjs) {
            billObj.set("istender",compObj.get("istender"));// 是否收标
            billObj.set("isquote",compObj.get("isquote"));// 是否参与报价
            billObj.set("deadline",compObj.get("newstopbiddate"));// 截标时间
            // The round grows on every run, e.g. 2 becomes 3, and applying the change again makes
            // it 4.
            billObj.set("number",billObj.getInt("number")+1);// 轮次+1
        }
        PdsCommonUtils.saveDynamicObjects(billObjs);

        // 采购项目更新
        long projectId = bidChangeObj.getLong("project.id");
        // The project is loaded as "src_project_base" by the id taken from the change object.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId,"src_project_base");
        projectObj.set("stopbiddate",compObj.get("newstopbiddate"));
        PdsCommonUtils.saveDynamicObjects(projectObj);

        String message = ResManager.loadKDString("“退回重新投标”变更成功。", "SrcRetenderUpdateService_0", "scm-src-common");
        result.setMessage(message);
        result.setSuccess(true);
        result.setMessage(message);

        // 变更日志
        handleLog(handleEvent, message);

        return result;
    }

    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
