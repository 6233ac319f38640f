// Replacement for a sibling module: what a change handler is given (the change bill and extra data).
package kd.scm.pds.common.change;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HandleEvent {

    private DynamicObject obj;

    private Map<String, Object> params = new HashMap<>();

    public DynamicObject getObj() {
        return obj;
    }

    public void setObj(DynamicObject obj) {
        this.obj = obj;
    }

    /** Extra data for the handlers (e.g. "opkey"); empty unless the caller supplies it. */
    public Map<String, Object> getParams() {
        return params;
    }
}
