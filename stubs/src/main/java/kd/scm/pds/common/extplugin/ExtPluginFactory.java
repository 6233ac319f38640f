// Replacement for a sibling module: resolves extension keys through the pds_extplugin records of the store.
package kd.scm.pds.common.extplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A key names the records of pds_extplugin with that number (enabled "1", audited "C"), sorted by
 * order; each record's pluginname is a class, created anew on every lookup. With no record the
 * default class name the caller passes is used; a name that names no class gives no instance.
 */
public class ExtPluginFactory {

    private static final ExtPluginFactory INSTANCE = new ExtPluginFactory();

    public static ExtPluginFactory getInstance() {
        return INSTANCE;
    }

    /** The class names registered for a key, in order; the default alone when none is registered. */
    public static List<String> getPluginNames(String number, String defaultPlugin) {
        QFilter filter = new QFilter("number", "=", number);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        List<String> names = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pds_extplugin", "pluginname", filter.toArray(), "order")) {
            String name = row.getString("pluginname").trim();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        if (names.isEmpty() && defaultPlugin != null && !defaultPlugin.trim().isEmpty()) {
            names.add(defaultPlugin.trim());
        }
        return names;
    }

    /** A new instance of the named class, or null when the name names no class that can be created. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ClassNotFoundException | NoClassDefFoundError | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getExtPluginInstances(String number, String defaultPlugin) {
        List<T> instances = new ArrayList<>();
        for (String name : getPluginNames(number, defaultPlugin)) {
            Object instance = newInstance(name);
            if (instance != null) {
                instances.add((T) instance);
            }
        }
        return instances;
    }

    public <T> List<T> getExtPluginInstancesSingle(String number, String defaultPlugin) {
        return getExtPluginInstances(number, defaultPlugin);
    }

    /** The first instance registered for the key (or of the default), null when there is none. */
    public Object getExtPluginInstance(String number, String defaultPlugin) {
        List<Object> instances = getExtPluginInstances(number, defaultPlugin);
        return instances.isEmpty() ? null : instances.get(0);
    }

    /** A key that is itself a class name serves as its own default. */
    public Object getExtPluginInstance(String number) {
        return getExtPluginInstance(number, number);
    }

    public Object getExtPluginInstanceSingle(String number, String defaultPlugin) {
        return getExtPluginInstance(number, defaultPlugin);
    }

    public Object getExtPluginInstanceSingle(String number) {
        return getExtPluginInstance(number, number);
    }

    public static void executeExtplugin(String number, ExtPluginContext context, boolean isFailContinue) {
        executeExtplugin(number, context, isFailContinue, null);
    }

    /**
     * Runs process(context) of each handler in order. Once the context has failed (isSucced false),
     * the remaining handlers run only when isFailContinue is set.
     */
    public static void executeExtplugin(String number, ExtPluginContext context, boolean isFailContinue,
            String defaultPlugin) {
        List<IExtPluginHandler> handlers = INSTANCE.getExtPluginInstances(number, defaultPlugin);
        for (IExtPluginHandler handler : handlers) {
            if (!isFailContinue && !context.isSucced()) {
                return;
            }
            handler.process(context);
        }
    }
}
