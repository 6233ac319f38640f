// Replacement for a sibling module: reads a project's purchase-list lines (src_purlistf7) by status.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.enums.ResultStatusEnums;

public class PdsPurlistUtils {

    /** The purchase-list ids of the project whose lines were terminated (entrystatus2). */
    public static Set<Long> getPurilstEndIds(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("entrystatus2", "=", ProjectStatusEnums.TERMINATED.getValue());
        return purlistIds(filter);
    }

    /** The purchase-list ids of the project with a line in one of the statuses. */
    public static Set<Long> getValidPurilstIds(long projectId, Set<String> statuses) {
        return purlistIds(new QFilter("project", "=", projectId).and("entrystatus", "in", statuses));
    }

    /** Per purchase-list id, how many lines of the project are in one of the statuses. */
    public static Map<Long, Integer> getValidPurilstCount(long projectId, Set<String> statuses) {
        QFilter filter = new QFilter("project", "=", projectId).and("entrystatus", "in", statuses);
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "id,purlist", filter.toArray())) {
            counts.merge(purlistId(row), 1, Integer::sum);
        }
        return counts;
    }

    /** Resets the outcome of a discarded line: no rank, result lost, no order ratio. */
    public static void clearDiscardedValue(DynamicObject row) {
        row.set("firstrank", 0);
        row.set("rank", 0);
        row.set("sysresult", ResultStatusEnums.LOSE.getValue());
        row.set("result", ResultStatusEnums.LOSE.getValue());
        row.set("orderratio", BigDecimal.ZERO);
    }

    /** The line's purchase-list id; a line that is itself the purchase list gives its own id. */
    private static long purlistId(DynamicObject row) {
        return row.getLong("purlist") == 0L ? row.getLong("id") : row.getLong("purlist");
    }

    private static Set<Long> purlistIds(QFilter filter) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "id,purlist", filter.toArray())) {
            ids.add(purlistId(row));
        }
        return ids;
    }
}
