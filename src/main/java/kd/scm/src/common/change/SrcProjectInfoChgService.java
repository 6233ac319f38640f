/*
 * Applies a project-information change by taking the "src_projectinfo_chg" component from the
 * change bill and setting the referenced src_project's bidname to the new bid name. The failure
 * message is set first and is replaced by the success message once the update returns.
 */
package kd.scm.src.common.change;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 寻源项目信息变更执行服务
 */
public class SrcProjectInfoChgService implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("寻源项目信息变更失败。",
                "SrcProjectInfoChgService_0", "scm-src-common", new Object[0]);
        result.setSuccess(false);
        result.setMessage(message);
        DynamicObject chgObj = handleEvent.getObj();
        // Unlike the end-project flow, the component is read from the change object itself.
        DynamicObject proInfoChgObj = TemplateUtil.getCompData(chgObj, "src_projectinfo_chg");
        updateBidName(chgObj, proInfoChgObj);

        message = ResManager.loadKDString("寻源项目信息变更成功。",
                "SrcProjectInfoChgService_1", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    /**
     * 更新项目名称
     * @param chgObj 变更单
     * @param proInfoChgObj 寻源项目信息变更
     */
    private void updateBidName(DynamicObject chgObj, DynamicObject proInfoChgObj) {
        String newBidName = proInfoChgObj.getString("newbidname");
        // The project is reloaded from storage by the primary key of the bill's project reference.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(chgObj.getDynamicObject("project")), "src_project");
        // Only a null new name is skipped, so an empty string would still overwrite bidname.
        if( Objects.nonNull(newBidName) ){
            projectObj.set("bidname", newBidName);
        }
        // The project is saved even when no name was set.
        SaveServiceHelper.save(new DynamicObject[]{projectObj});
    }
}
