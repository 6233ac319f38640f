/*
 * Adds the user-chosen search conditions from the context to the score query filter; each
 * condition is ANDed only when its value is set, so an empty search leaves the incoming filter
 * unchanged.
 */
package kd.scm.src.common.score.prepare;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreGetQFilterDynamic implements ISrcScoreGetQFilter {
    private static final long serialVersionUID = 1L;

    @Override
    public QFilter buildQFilter(SrcScoreContext context, QFilter qfilter) {
        Date dateFrom = context.getDateFrom();
        if (null != dateFrom) {
            qfilter.and("billdate", ">=", dateFrom);
        }
        Date dateTo = context.getDateTo();
        if (null != dateTo) {
            qfilter.and("billdate", "<=", dateTo);
        }
        long projectId = context.getProjectId();
        // Ids of zero or below mean no selection, so the project, package, supplier and
        // organisation conditions are skipped for them.
        if (projectId > 0L) {
            qfilter.and("project", "=", projectId);
        }
        Set<Long> taskIdSet = context.getScoreTaskSet();
        if (null != taskIdSet && taskIdSet.size() > 0) {
            qfilter.and("id", "in", taskIdSet);
        }

        long packageId = context.getPackageId();
        if (packageId > 0L) {
            qfilter.and("package", "=", packageId);
        }

        long supplierId = context.getSupplierId();
        if (supplierId > 0L) {
            qfilter.and("supplier", "=", supplierId);
        }

        long purOrgId = context.getPurOrgId();
        if (purOrgId > 0L) {
            qfilter.and("org", "=", purOrgId);
        }

        String billno = context.getBillNo();
        if (!StringUtils.isBlank(billno)) {
            // The bill number is matched as a substring, so entering 12 also matches any bill
            // number containing 12 anywhere.
            qfilter.and("billno", "like", "%" + billno + "%");
        }

        // Any status other than 0 or 1, including null, adds no scored-flag condition.
        String scoreStatus = context.getScoreStatus();
        // 未打分
        if (null != scoreStatus && scoreStatus.equals("0")) {
            qfilter.and("entry.subentry.scorerscored", "=", "0");
        }
        // 已打分
        if (null != scoreStatus && scoreStatus.equals("1")) {
            qfilter.and("entry.subentry.scorerscored", "=", "1");
        }
        return qfilter;
    }

}
