/*
 * Opens the supplier management list filtered to all supplier ids tied to the current project, and
 * shows a tip if opening the list throws.
 */
package kd.scm.src.common.bizquery;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.SupplierUtil;

/*
点击项目点击供应商，向上查询
 */
public class SrcBizQuerySrmSupplier implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // The ids come from SupplierUtil for the project id.
        Set<Long> supplierIds = SupplierUtil.getAllSupplierIds(context.getProjectId());
        QFilter qfilters = new QFilter("supplier", "in", supplierIds);
        try {
            // Any exception, including an empty result or missing permission, ends up as the same
            // tip.
            OpenFormUtils.openListPage(context.getView(), "srm_supplier", ShowType.MainNewTabPage, null, qfilters, null);
        } catch (Exception e) {
            context.getView().showTipNotification(ResManager.loadKDString("无符合条件的记录，或没有供应商管理权限。", "SrcBizQuerySrmSupplier_0", "scm-src-common", new Object[0]));
        }

    }
}
