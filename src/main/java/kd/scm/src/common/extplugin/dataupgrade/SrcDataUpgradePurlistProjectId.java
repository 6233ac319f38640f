/*
 * Clears dangling project references on purchase list records. It reads the ids of every existing
 * src_project, then loads the src_purlistf7 records whose project is set but is not among those
 * ids. It resets that field to 0 and saves them all in one call. Each exit path shows a localized
 * message on the context view, so the caller learns the outcome only through the form.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class SrcDataUpgradePurlistProjectId implements IExtPluginHandler {


    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        clearPurListEntryData(context);
    }

    private void clearPurListEntryData(ExtPluginContext context) {

        // 清理采购清单中引用了已不存在项目的项目字段
        QFilter filter = new QFilter("id", ">", 0L);
        DynamicObjectCollection projectCols = QueryServiceHelper.query("src_project", "id", filter.toArray());
        IFormView view = context.getView();
        // With no project at all it reports and returns before any purchase list is read.
        if (projectCols.size() == 0) {
            view.showMessage(ResManager.loadKDString("没有查询到项目启动的数据。", "SrcDataUpgradePurlistProjectId_0", "scm-src-common"));
            return;
        }

        QFilter purListFilter = new QFilter("billid", ">", 0L);
        List<Long> projectIdList = projectCols.stream().map(col -> col.getLong("id")).collect(Collectors.toList());
        purListFilter.and("project", "not in", projectIdList);
        // Rows with an empty project hold 0, and this bound keeps them out, so only references to
        // projects that no longer exist are loaded.
        purListFilter.and("project", ">", 0L);
        DynamicObject[] purListEntrys = BusinessDataServiceHelper.load("src_purlistf7", "id,project", purListFilter.toArray());
        if (purListEntrys.length == 0) {
            view.showMessage(ResManager.loadKDString("没有查询到需要更新的数据。", "SrcDataUpgradePurlistProjectId_1", "scm-src-common"));
            return;
        }
        for (int i = 0; i < purListEntrys.length; i++) {
            // 0 is the empty reference value, the same one the filter above excludes, so a second
            // run finds nothing left to update.
            purListEntrys[i].set("project", 0L);
        }
        SaveServiceHelper.save(purListEntrys);
        view.showMessage(ResManager.loadKDString("清理成功", "SrcDataUpgradePurlistProjectId_2", "scm-src-common"));
    }

}
