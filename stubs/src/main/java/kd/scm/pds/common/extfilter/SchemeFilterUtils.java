// Replacement for a sibling module: filter schemes, records of pds_extfilter that select records of an entity.
package kd.scm.pds.common.extfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A scheme is the pds_extfilter record with the scheme's number: its filter, its field matching
 * against the bill, then its extension filters (the pluginname classes of the records with that
 * number). Its basedata entity is the entity it selects from.
 */
public class SchemeFilterUtils {

    private static final String ENTITY = "pds_extfilter";

    /** The scheme's filter for the bill; null when no scheme has the number. */
    public static QFilter getQFilterByExtFilterScheme(String entityId, String number, DynamicObject billObj,
            Map<String, Object> paramMap) {
        Map<String, Object> grid = FilterGridUtils.getQFilter(ENTITY, number);
        if (grid.isEmpty()) {
            return null;
        }
        ExtFilterContext context = new ExtFilterContext();
        context.setBillObj(billObj);
        context.setProjectObj(billObj);
        if (paramMap != null) {
            context.getParamMap().putAll(paramMap);
        }
        context.getParamMap().putIfAbsent("number", number);
        context.setBaseDataType(grid.get("entitykey") == null ? entityId : grid.get("entitykey").toString());
        context.setQfilter((QFilter) grid.get("qfilter"));
        ExtFilterUtils.getFieldMatchQFilter(context, BusinessDataServiceHelper.loadSingle(grid.get("billid"), ENTITY), billObj);
        List<IExtFilterPlugin<ExtFilterContext>> plugins = ExtFilterFactory.getInstance().getExtFilterInstance(ENTITY, number);
        for (IExtFilterPlugin<ExtFilterContext> plugin : plugins) {
            plugin.buildQFilter(context);
        }
        return context.getQfilter() == null ? new QFilter("1", "=", 1) : context.getQfilter();
    }

    /** The ids of the records the scheme selects for the bill, in the scheme's order. */
    public static List<Long> getAllSchemeIds(DynamicObject billObj, String number, Map<String, Object> paramMap) {
        List<Long> ids = new ArrayList<>();
        Map<String, Object> grid = FilterGridUtils.getQFilter(ENTITY, number);
        Object entity = grid.get("entitykey");
        if (entity == null) {
            return ids;
        }
        QFilter filter = getQFilterByExtFilterScheme(entity.toString(), number, billObj, paramMap);
        Object orderBy = grid.get("orderby");
        for (DynamicObject row : QueryServiceHelper.query(entity.toString(), "id", filter.toArray(),
                orderBy == null ? "id" : orderBy.toString())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /** The first record the scheme selects; 0 when none. */
    public static long getFirstSchemeId(DynamicObject billObj, String number, Map<String, Object> paramMap) {
        List<Long> ids = getAllSchemeIds(billObj, number, paramMap);
        return ids.isEmpty() ? 0L : ids.get(0);
    }

    /** Sets the field to the scheme's first record unless it already holds one the scheme selects. */
    public static void setSchemeDefaultValue(IFormView view, DynamicObject dataEntity, String number, String fieldKey,
            Map<String, Object> paramMap) {
        List<Long> ids = getAllSchemeIds(dataEntity, number, paramMap);
        if (ids.isEmpty()) {
            return;
        }
        long current = DynamicObject.toLong(dataEntity.get(fieldKey));
        if (current == 0L || !ids.contains(current)) {
            view.getModel().setValue(fieldKey, ids.get(0));
        }
    }

    /** Narrows a selection list by the scheme "entityId_field_filter" of the field being selected. */
    public static void setSchemeF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String entityId,
            Map<String, Object> paramMap) {
        String number = entityId + '_' + evt.getProperty().getName() + "_filter";
        QFilter filter = getQFilterByExtFilterScheme(entityId, number, billObj, paramMap);
        if (filter != null) {
            evt.getFormShowParameter().getListFilterParameter().setFilter(filter);
        }
    }
}
