/*
 * Handles a click on an expert by opening a list of the score-analysis records where that expert
 * is the scorer, leaving out records whose parent bill has bizstatus "E". A tip is shown instead
 * when no such record exists or when opening the list throws.
 */
package kd.scm.src.common.bizquery;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

/*
点击专家，专家评标分析。按评分人查询src_scoreanalyse
 */
public class SrcBizQueryExpertBidAnalyse implements IExtPluginHandler{
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        long userId = context.getProjectObj().getLong("user.id");
        // An id of 0 means no user is attached, so nothing is shown.
        if(userId == 0) {
            return;
        }
        // The entity can be overridden by the context, and the same entity is used both to check
        // for records and to open the list.
        String entityName = null == context.getEntityId() ? "src_scoreanalyse" : context.getEntityId();
        QFilter qfilters = new QFilter("scorer", "=", userId);

        qfilters.and("billid.bizstatus","!=","E");

        // The existence check comes first so an empty list is never opened.
        if(QueryServiceHelper.exists(entityName, qfilters.toArray())) {
            try {
                // Any exception while opening is reported to the user as missing query permission.
                OpenFormUtils.openListPage(context.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
            } catch (Exception e) {
                context.getView().showTipNotification(ResManager.loadKDString("您没有评标分析的查询权限。", "SrcBizQueryExpertBidAnalyse_0", "scm-src-common", new Object[0]));
            }
        } else {
            context.getView().showTipNotification(ResManager.loadKDString("无符合条件的记录。", "SrcBizQueryExpertBidAnalyse_1", "scm-src-common", new Object[0]));
        }
    }

}
