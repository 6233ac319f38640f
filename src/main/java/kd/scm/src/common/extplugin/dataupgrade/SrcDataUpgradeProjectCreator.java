/*
 * Queries src_project records created within the date range given by the view's datefrom and
 * dateto fields and whose bizstatus is not empty. It then shows how many were found. The loaded
 * records are not modified or saved.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 *  寻源项目创建人
 */
public class SrcDataUpgradeProjectCreator implements IExtPluginHandler{
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
       creatorUpgrade(context);
    }
    
    /**
     * 查询日期范围内的寻源项目并提示升级条数
     * 
     * @param context
     */
    private void creatorUpgrade(ExtPluginContext context) {
        IFormView view = context.getView();
        
        QFilter qfilters = ExtFilterUtils.getDateScopeFilter(context.getView().getModel().getDataEntity(),
                "datefrom", "dateto", "createtime");
        // Without a date range the method returns silently, with no message.
        if (null == qfilters) {
            return;
        }
        qfilters.and("bizstatus", "!=","");
        DynamicObject[] projects = BusinessDataServiceHelper.load("src_project", "id,source,creator,createtime",qfilters.toArray());
        // An empty result shows a no-data message instead of a count.
        if (projects.length == 0) {
            view.showMessage(ResManager.loadKDString("没有查询到需要更新的数据。", "SrcDataUpgradeProjectCreator_0", "scm-src-common", new Object[0]));
            return;
        }
        
        // The count shown is the number of loaded projects.
        view.showMessage(String.format(ResManager.loadKDString("升级创建 人成功，升级成功条数：%1$s",
                "SrcDataUpgradeProjectCreator_1", "scm-src-common", new Object[0]), projects.length));
    }

}
