/*
 * Handles a click on an expert by opening a list of the projects that expert has scored. Project
 * ids are collected from src_scoreanalyse rows where the user is the scorer, scoring is done, and
 * the parent bill's bizstatus is not "E". A list filtered by those ids is then opened. A tip is
 * shown when no rows match or when opening fails.
 */
package kd.scm.src.common.bizquery;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

/*
点击专家，专家参与项目
 */
public class SrcBizQueryExpertProject implements IExtPluginHandler{
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        long userId = context.getProjectObj().getLong("user.id");
        if(userId == 0) {
            return;
        }
        // The override only changes which list is opened; the lookup below always queries
        // src_scoreanalyse.
        String entityName = null == context.getEntityId() ? "src_project" : context.getEntityId();
        QFilter qfilters = new QFilter("scorer", "=", userId);
        // Only records already scored ("1") make a project count.
        qfilters.and("scored", "=","1");
        qfilters.and("billid.bizstatus","!=","E");


        if(QueryServiceHelper.exists("src_scoreanalyse", qfilters.toArray())) {
            DynamicObjectCollection rows = QueryServiceHelper.query("src_scoreanalyse", "project.id",
                    qfilters.toArray());
            // The set removes duplicates, because one project can have many score rows for the
            // same expert.
            Set<Long> projectSet = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
            // The score filter is replaced here, so the opened list is filtered only by project
            // id.
            qfilters = new QFilter("id","in",projectSet);
            try {
                OpenFormUtils.openListPage(context.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
            } catch (Exception e) {
                context.getView().showTipNotification(ResManager.loadKDString("您没有寻源项目的查询权限。", "SrcBizQueryExpertProject_0", "scm-src-common", new Object[0]));
            }
        } else {
            context.getView().showTipNotification(ResManager.loadKDString("无符合条件的记录。", "SrcBizQueryExpertProject_1", "scm-src-common", new Object[0]));
        }
    }

}
