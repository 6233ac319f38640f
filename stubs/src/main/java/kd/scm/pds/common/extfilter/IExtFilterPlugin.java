// Replacement for a sibling module: an extension filter adding its condition to the context's filter.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IExtFilterPlugin<T extends ExtFilterContext> extends IExtendPlugin {

    /** The plugin's condition as {"qfilter": QFilter, "description": String}; null adds nothing. */
    Map<String, Object> getQFilter(T context);

    default Map<String, Object> getQFilterMap(QFilter qfilter, String description) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("qfilter", qfilter);
        map.put("description", description);
        return map;
    }

    /** ANDs the plugin's condition into the context's filter and appends its description. */
    default void buildQFilter(T context) {
        Map<String, Object> map = getQFilter(context);
        if (map == null) {
            return;
        }
        QFilter qfilter = (QFilter) map.get("qfilter");
        if (qfilter != null) {
            context.setQfilter(context.getQfilter() == null ? qfilter : context.getQfilter().and(qfilter));
        }
        Object description = map.get("description");
        if (description != null && !description.toString().isEmpty()) {
            context.getDescription().append(description);
        }
    }
}
