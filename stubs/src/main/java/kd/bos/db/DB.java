// Stand-in for the host platform: runs the project's SQL statements on the store (table t_<entity>, column f<field>).
package kd.bos.db;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Only the statement shapes the project issues are understood:
 * "delete from t_x where fa = ?" and "update t_x set fb = ?[, fc = ?] where fa = ?[ and fentryid = n]".
 */
public class DB {

    private static final Pattern DELETE = Pattern.compile(
            "\\s*delete\\s+from\\s+(\\w+)\\s+where\\s+(\\w+)\\s*=\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);

    private static final Pattern UPDATE = Pattern.compile(
            "\\s*update\\s+(\\w+)\\s+set\\s+(.+?)\\s+where\\s+(\\w+)\\s*=\\s*\\?(?:\\s+and\\s+fentryid\\s*=\\s*(\\d+))?\\s*",
            Pattern.CASE_INSENSITIVE);

    /** Runs one statement; gives the number of records deleted or changed. */
    public static int execute(DBRoute route, String sql, Object[] params) {
        Matcher delete = DELETE.matcher(sql);
        if (delete.matches()) {
            return DeleteServiceHelper.delete(entity(delete.group(1)),
                    new QFilter[] {new QFilter(field(delete.group(2)), "=", params[0])});
        }
        Matcher update = UPDATE.matcher(sql);
        if (update.matches()) {
            String[] assignments = update.group(2).split(",");
            QFilter where = new QFilter(field(update.group(3)), "=", params[assignments.length]);
            // with "and fentryid = n" only the entry rows keyed n are changed
            Long rowKey = update.group(4) == null ? null : Long.valueOf(update.group(4));
            DynamicObject[] records = BusinessDataServiceHelper.load(entity(update.group(1)), "id", new QFilter[] {where});
            for (DynamicObject record : records) {
                for (int i = 0; i < assignments.length; i++) {
                    String field = field(assignments[i].split("=")[0].trim());
                    if ("entryid".equals(field) && !record.containsProperty(field)) {
                        // a bill's fentryid is the key of its entry rows (fid that of the bill)
                        for (Object rows : record.values().values()) {
                            if (rows instanceof DynamicObjectCollection && !(rows instanceof MulBasedataDynamicObjectCollection)) {
                                for (DynamicObject row : (DynamicObjectCollection) rows) {
                                    if (rowKey == null || rowKey.equals(row.getLong("id"))) {
                                        row.set("id", params[i]);
                                    }
                                }
                            }
                        }
                    } else {
                        record.set(field, params[i]);
                    }
                }
            }
            SaveServiceHelper.save(records);
            return records.length;
        }
        // Any other statement throws here, where the platform would run it as SQL on the database.
        throw new IllegalArgumentException("statement not supported by the store: " + sql);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        int[] counts = new int[params.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = execute(route, sql, params.get(i));
        }
        return counts;
    }

    /** t_src_x -> src_x */
    private static String entity(String table) {
        String name = table.toLowerCase();
        return name.startsWith("t_") ? name.substring(2) : name;
    }

    /** fid -> id, fentryid -> entryid */
    private static String field(String column) {
        String name = column.toLowerCase();
        return name.startsWith("f") ? name.substring(1) : name;
    }
}
