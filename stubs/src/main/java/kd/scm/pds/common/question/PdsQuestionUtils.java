// Replacement for a sibling module: helpers of the question forms (selected bills, audit mode, F7 filters).
package kd.scm.pds.common.question;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;

public class PdsQuestionUtils {

    /** The ids of the bills handled together, from the form's custom parameter "billid" (a list, or one id). */
    public static List<Long> getBillIdsFromCustomParamMap(IFormView view) {
        Object value = view.getFormShowParameter().getCustomParams().get("billid");
        List<Long> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                ids.add(Long.valueOf(id.toString()));
            }
        } else if (value != null && !value.toString().isEmpty()) {
            ids.add(Long.valueOf(value.toString()));
        }
        return ids;
    }

    /** Whether questions go through audit: the application parameter "questionaudit". */
    public static boolean isQuestionNeedAutid(IFormView view) {
        Object value = ParamUtil.getParamObj("0DUM2+6E41IA", "questionaudit");
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /** Whether the current user created the bill; a bill not yet saved counts as the user's own. */
    public static boolean isCreatedByCurrentRole(IFormView view) {
        long creatorId = view.getModel().getDataEntity().getLong("creator.id");
        return creatorId == 0L || creatorId == RequestContext.get().getCurrUserId();
    }

    /** Projects that can be asked about: those in progress. */
    public static QFilter projectFilter(PdsQuestionContext context) {
        return new QFilter("bizstatus", "=", ProcessStatusEnums.PROCESSING.getValue());
    }

    /** Packages of the project chosen on the bill. */
    public static QFilter packageFilter(PdsQuestionContext context) {
        return new QFilter("project", "=", context.getView().getModel().getDataEntity().getLong("project.id"));
    }

    /** Suppliers taking part in the chosen project (and package, when one is chosen). */
    public static QFilter supplierScopeFilter(PdsQuestionContext context) {
        DynamicObject bill = context.getView().getModel().getDataEntity();
        QFilter filter = new QFilter("project", "=", bill.getLong("project.id")).and("supplier", ">", 0L);
        long packageId = bill.getLong("package.id");
        if (packageId != 0L) {
            filter.and("package", "=", packageId);
        }
        Set<Long> supplierIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "supplier.id", filter.toArray())) {
            supplierIds.add(row.getLong("supplier.id"));
        }
        return new QFilter("id", "in", supplierIds);
    }
}
