// Replacement for a sibling module: a change handler, named by class in a change handling rule.
package kd.scm.pds.common.change;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;

public interface IDataHandleService extends Serializable {

    HandleResult handle(HandleEvent handleEvent);

    /** Hook for a handler to log its outcome; nothing is kept by default. */
    default void handleLog(HandleEvent handleEvent, String message) {
    }

    /** The change bill's component data: the one the caller passed in params, else the stored one. */
    default DynamicObject getCompObj(HandleEvent event, String compKey) {
        Object compObj = event.getParams() == null ? null : event.getParams().get(compKey);
        return compObj instanceof DynamicObject ? (DynamicObject) compObj : TemplateUtil.getCompData(event.getObj(), compKey);
    }

    /** The change bill's project, loaded as a bill of the entity (which shares the project's id); null if none. */
    default DynamicObject getProjectObj(HandleEvent event, String entityName) {
        DynamicObject project = event.getObj().getDynamicObject("project");
        return project == null ? null : BusinessDataServiceHelper.loadSingle(project.getPkValue(), entityName);
    }
}
