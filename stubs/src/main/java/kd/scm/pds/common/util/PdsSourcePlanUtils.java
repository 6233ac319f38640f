// Replacement for a sibling module: the actual dates of a project's sourcing plan.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Plan rows are records of src_planitemf7: project, the business node (biznode, or planitem.biznode),
 * the planned begindate/enddate/hours and the actual begindate2/enddate2/hours2, timediff (hours the
 * actual end lies after the planned end) and plandiff (actual minus planned hours).
 */
public class PdsSourcePlanUtils {

    private static final String PLAN = "src_planitemf7";

    /**
     * Writes the actual begin of the node's plan rows and, when finished, its actual end and the
     * differences; records the bill that did it (bizbillid, bizentity) and any other given values.
     */
    public static void updatePlan(long projectId, long bizNodeId, Date beginDate, Date endDate, boolean finished,
            long billId, String entityName, Map<String, Object> otherValues) {
        QFilter filter = new QFilter("project", "=", projectId)
                .and(new QFilter("biznode", "=", bizNodeId).or("planitem.biznode", "=", bizNodeId));
        DynamicObject[] rows = BusinessDataServiceHelper.load(PLAN, "id", filter.toArray());
        for (DynamicObject row : rows) {
            row.set("begindate2", beginDate);
            if (finished) {
                row.set("enddate2", endDate);
                BigDecimal hours2 = hours(beginDate, endDate);
                row.set("hours2", hours2);
                if (row.getDate("enddate") != null) {
                    row.set("timediff", hours(row.getDate("enddate"), endDate));
                }
                if (hours2 != null) {
                    row.set("plandiff", hours2.subtract(row.getBigDecimal("hours")));
                }
            }
            row.set("bizbillid", billId);
            row.set("bizentity", entityName);
            if (otherValues != null) {
                for (Map.Entry<String, Object> value : otherValues.entrySet()) {
                    row.set(value.getKey(), value.getValue());
                }
            }
        }
        SaveServiceHelper.save(rows);
    }

    private static BigDecimal hours(Date from, Date to) {
        if (from == null || to == null) {
            return null;
        }
        return BigDecimal.valueOf(to.getTime() - from.getTime()).divide(BigDecimal.valueOf(3600000L), 2, RoundingMode.HALF_UP);
    }
}
