/*
 * Traces a sourcing project back to its sourcing applications. It reads the source entry ids on
 * the project's purchase-list rows, finds the src_apply bills that own those entries, and then
 * opens either the single bill in view mode or a list of all the matched bills. A tip is shown
 * when either lookup returns no rows.
 */
package kd.scm.src.common.bizquery;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

/*
点击申请单，向上查询
 */
public class SrcBizQuerySrcApply implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {

        // 获取采购清单行
        QFilter purlistFilter = new QFilter("project", "=", context.getProjectId());
        // Skips rows whose srcentryid equals a blank character.
        purlistFilter.and("srcentryid", "!=", ' ');
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "srcentryid",
                purlistFilter.toArray());
        // Stops early so an empty id set is never used in the next query.
        if (null == rows || rows.size() == 0) {
            context.getView().showTipNotification(ResManager.loadKDString("无符合条件的记录。", "SrcBizQuerySrcApply_0", "scm-src-common", new Object[0]));
            return;
        }

        // 可能有多个行
        Set<Long> entryIds = rows.stream().map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
        // 分录ID 对应多个申请单ID
        QFilter applyFilter = new QFilter("entryentity.id", "in", entryIds);
        // Returns one row per matching entry, so the same apply id can appear several times.
        rows = QueryServiceHelper.query("src_apply", "id", applyFilter.toArray());
        if (null == rows || rows.size() == 0) {
            context.getView().showTipNotification(ResManager.loadKDString("无符合条件的记录。", "SrcBizQuerySrcApply_0", "scm-src-common", new Object[0]));
            return;
        }

        // Dedupe before counting. For example, two entries from one bill give applyIds of size 1
        // and open that bill directly rather than a one-row list.
        List<Long> applyIds = rows.stream().map(e -> e.getLong("id")).distinct().collect(Collectors.toList());
        if (applyIds.size() == 1) {
            OpenFormUtils.openBillPage(context.getView(), "src_apply", applyIds.get(0),
                    BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
        } else {
            applyFilter = new QFilter("id", "in", applyIds);
            OpenFormUtils.openListPage(context.getView(), "src_apply", ShowType.MainNewTabPage, null, applyFilter, null);
        }
    }

}
