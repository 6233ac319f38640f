/*
 * Narrows the score query by business opening: rows whose index base type is 2 stay visible only
 * for projects that have a business-opened record, found by querying the opening entity first. The
 * evaluation-assist view skips this restriction.
 */
package kd.scm.src.common.score.prepare;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 根据业务开标，获得qfilter
 */
public class SrcScoreGetQFilterBizOpen implements ISrcScoreGetQFilter {
    private static final long serialVersionUID = 1L;

    @Override
    public QFilter buildQFilter(SrcScoreContext context, QFilter qfilter) {
        if ("src_evaluateassist".equals(context.getView().getEntityId())) {
            return qfilter;
        }
        QFilter openfilter = new QFilter("isbizopen", "=", "1");
        // Opening records are read from src_bidopenpackage unless the project is opened by
        // supplier, which is only checked when a project is selected.
        String entityName = "src_bidopenpackage";
        if (context.getProjectId() > 0L) {
            openfilter.and("billid", "=", context.getProjectId());
            if (PdsCommonUtils.isOpenBySupplier(context.getProjectId())) {
                entityName = "src_supplieropen";
            }
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "billid", openfilter.toArray());
        // If no project is business-opened, basetype 2 rows are hidden.
        if (rows.size() == 0) {
            return qfilter.and(new QFilter("indextype.basetype", "!=", "2"));
        }
        // Example: openings for projects 7 and 9 give (basetype != 2) or (basetype = 2 and project
        // in {7, 9}).
        Set<Long> projectIds = rows.stream().map(e -> e.getLong("billid")).collect(Collectors.toSet());
        QFilter baseTypeFilter = new QFilter("indextype.basetype", "!=", "2");
        QFilter baseTypeFilter2 = new QFilter("indextype.basetype", "=", "2");
        baseTypeFilter2.and("project", "in", projectIds);
        baseTypeFilter.or(baseTypeFilter2);
        return qfilter.and(baseTypeFilter);
    }
}
