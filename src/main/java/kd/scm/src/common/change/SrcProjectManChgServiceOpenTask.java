/*
 * Moves bid-opening and encryption task handlers onto new project members after a member change.
 * It reads the role settings configured for the project, maps the change component's members onto
 * those roles, and then updates pds_bidopendetail and pds_encryptdetail for whichever map is
 * non-empty. The result is successful from the start, so the early returns report success without
 * a message.
 */
package kd.scm.src.common.change;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.opencontrol.PdsOpenControlUtils;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcProjectManChgServiceOpenTask implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        result.setSuccess(true);
        DynamicObject chgObj = handleEvent.getObj();
        long projectId = chgObj.getLong("project.id");

        // 获取流程计划中参数配置
        Map<String, Set<Long>> openRoleMap = new HashMap<>(), encryptRoleMap = new HashMap<>();
        // Both role maps are filled in place by this call and start empty.
        PdsOpenControlUtils.getSchemeRoleMap(projectId, openRoleMap, encryptRoleMap);
        // With no configured open or encryption roles there is nothing to reassign.
        if (openRoleMap.size() == 0 && encryptRoleMap.size() == 0){
            return result;
        }

        Map<String, Map<Long, Long>> openRoleUserMap = new HashMap<>(), encryptRoleUserMap = new HashMap<>();
        DynamicObject proManChgObj = TemplateUtil.getCompData(chgObj, "src_projectman_chg");
        // The user maps are also filled in place, using the change component and the role maps
        // found above.
        PdsOpenControlUtils.getRoleUserMap(proManChgObj, openRoleMap, encryptRoleMap, openRoleUserMap, encryptRoleUserMap);
        if(openRoleUserMap.size() == 0 && encryptRoleUserMap.size() == 0){
            return result;
        }
        // Each detail entity is updated on its own, so a change touching only encryption roles
        // leaves the bid-opening details alone.
        if( openRoleUserMap.size() > 0 ){
            PdsOpenControlUtils.updateBidder(projectId, openRoleUserMap, "pds_bidopendetail");
        }
        if( encryptRoleUserMap.size() > 0 ){
            PdsOpenControlUtils.updateBidder(projectId, encryptRoleUserMap, "pds_encryptdetail");
        }

        String message = ResManager.loadKDString("开标任务处理人、加解密任务处理人变更成功。",
                "SrcProjectManChgServiceOpenTask_2", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }
}
