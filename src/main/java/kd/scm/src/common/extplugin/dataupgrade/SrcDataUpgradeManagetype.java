/*
 * Sets managetype to "1" on each pds_flowconfig record whose managetype equals the single-space
 * value, saves them in one call and shows how many were loaded.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 流程配置(pds_flowconfig)管理类型处理
 */
public class SrcDataUpgradeManagetype implements IExtPluginHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		manageTypeUpdate(context);
		
	}
	
	/**
	 * 数据升级处理
	 * @param context
	 */
	private void manageTypeUpdate(ExtPluginContext context) {
		// Only that exact stored value matches; records with any other managetype are not touched.
		QFilter qfilter = new QFilter("managetype","="," ");
		DynamicObject[] objs=BusinessDataServiceHelper.load("pds_flowconfig", "id, managetype", qfilter.toArray());
		for(DynamicObject obj:objs)
		{
			obj.set("managetype", "1");
		}
		SaveServiceHelper.save(objs);
		// The count is the length of the loaded array, so it is zero when nothing matched and an
		// empty array was saved.
		context.getView().showMessage(String.format(ResManager.loadKDString("处理成功，升级成功条数：%1$s",
				"SrcDataUpgradeManagetype_0", "scm-src-common", new Object[0]), objs.length));
		
	}

}
