/*
 * Requires at least one purchase-list line of the project whose entry status has reached opened,
 * but only when the project template includes a bid-open or supplier-open component; otherwise the
 * check passes without touching the context.
 */
package kd.scm.src.common.calc.verify;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @Description: 采购清单分录校验
 **/
public class SrcSynthCalcVerifyPurlist implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(context.getProjectObj());

        if (compKeys.contains("src_bidopen_open") || compKeys.contains("src_supplier_open")) {
            QFilter purlistFilter = new QFilter("project", "=", context.getProjectId());
            // The comparison is on the stored status value, so any line whose status value is not
            // below the opened value satisfies it.
            purlistFilter.and("entrystatus", ">=", ProjectStatusEnums.OPENED.getValue());
            if (!QueryServiceHelper.exists("src_purlistf7", purlistFilter.toArray())) {
                context.setSucced(false);
                context.setMessage(ResManager.loadKDString("采购清单分录未开标，不允许综合计算。", "SrcSynthCalcVerifyPurlist_0", "scm-src-common"));
                return;
            }
        }
    }
}
