/*
 * Applies a project-member change from the bill's "src_projectman_chg" component in two steps: it
 * first replaces the creator on src_project, then rewrites the matching bidder rows in the
 * project's "src_project_man" component. Each step loads and saves its own object, so the project
 * and the member component are saved separately. The failure message set at the start is replaced
 * by the success message after both steps return.
 */
package kd.scm.src.common.change;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcProjectManChgService implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("项目成员变更失败。",
                "SrcProjectManChgService_0", "scm-src-common", new Object[0]);
        result.setSuccess(false);
        result.setMessage(message);
        DynamicObject chgObj = handleEvent.getObj();
        DynamicObject proManChgObj = TemplateUtil.getCompData(chgObj, "src_projectman_chg");
        updateProjectCreator(chgObj, proManChgObj);
        updateBidder(chgObj, proManChgObj);

        message = ResManager.loadKDString("项目成员变更成功。",
                "SrcProjectManChgService_1", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }

    private void updateBidder(DynamicObject chgObj, DynamicObject proManChgObj) {
        DynamicObjectCollection rows = proManChgObj.getDynamicObjectCollection("entryentity");
        // Only rows with a new bidder are indexed, keyed by srcentryid parsed to a long, and a
        // null srcentryid becomes 0; two rows with the same key make toMap throw
        // IllegalStateException.
        Map<Long, DynamicObject> manMap = (Map<Long, DynamicObject>) rows.stream().filter(
                obj -> Objects.nonNull(obj.getDynamicObject("newbidder")) ).collect(
                Collectors.toMap(obj -> (Long) Optional.ofNullable(obj.getString("srcentryid")).map(Long::parseLong).orElse(0L), obj -> obj));

        // The member component is fetched by the project id as a string.
        DynamicObject projectManObj = TemplateUtil.getComponentData(String.valueOf(chgObj.getDynamicObject("project").getLong("id")), "src_project_man");
        DynamicObjectCollection entryentity = projectManObj.getDynamicObjectCollection("entryentity");
        for( DynamicObject entry : entryentity ){
            // A member row is changed only when its id equals a change row's srcentryid, e.g.
            // srcentryid "1001" updates the row whose id is 1001.
            DynamicObject manObj = manMap.get(entry.get("id"));
            if( null == manObj ){
                continue;
            }
            DynamicObject newBidder = manObj.getDynamicObject("newbidder");
            entry.set("bidder", newBidder);
            entry.set("number", newBidder.get("number"));
            DynamicObjectCollection bidderCols = newBidder.getDynamicObjectCollection("entryentity");
            // Dept and position come from the new bidder's first entry row, and they keep their
            // old values when that collection is empty.
            if( bidderCols.size() > 0 ){
                entry.set("dept", bidderCols.get(0).get("dpt"));
                entry.set("position", bidderCols.get(0).get("position"));
            }
            entry.set("phone", newBidder.get("phone"));
            entry.set("email", newBidder.get("email"));
        }
        // The member component is saved once, after every matching row has been rewritten.
        SaveServiceHelper.save(new DynamicObject[]{projectManObj});
    }

    private void updateProjectCreator(DynamicObject chgObj, DynamicObject proManChgObj) {
        DynamicObject newProjectCreator = proManChgObj.getDynamicObject("newprojectcreator");
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(chgObj.getDynamicObject("project")), "src_project");
        // Both projectcreator and creator receive the same person, and a null new creator leaves
        // both as they were while the project is still saved.
        if( Objects.nonNull(newProjectCreator) ){
            projectObj.set("projectcreator", newProjectCreator);
            projectObj.set("creator", newProjectCreator);
        }
        SaveServiceHelper.save(new DynamicObject[]{projectObj});
    }
}
