/*
 * Runs on src_bidopensupplier rows whose isexempt equals the single-space value. They are set to
 * "1" and saved, then reloaded by the collected ids, set to "0" and saved again. The size of the
 * second batch is shown to the user.
 */
package kd.scm.src.common.extplugin.dataupgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 投标唱标(src_bidopensupplier)是否免交处理
 */
public class SrcDataUpgradeIsExempt implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		isExempt(context);
	}
	/**
	 * 数据升级处理
	 * @param context
	 */
	private void isExempt(ExtPluginContext context) {
		// Primary keys of rows changed in the first pass, so the second pass reloads exactly those
		// rows.
		List<Object> ids = new ArrayList<>(16);
		QFilter qfilter = new QFilter("isexempt","="," ");
		DynamicObject[] objs=BusinessDataServiceHelper.load("src_bidopensupplier", "id, isexempt, istender", qfilter.toArray());
		for(DynamicObject obj:objs)
		{
			obj.set("isexempt", "1");
			Object id=obj.getPkValue();
			ids.add(id);
		}
		SaveServiceHelper.save(objs);
		qfilter = new QFilter("id","in",ids);
		DynamicObject[] suppObjs=BusinessDataServiceHelper.load("src_bidopensupplier", "id, isexempt, istender", qfilter.toArray());
		for(DynamicObject suppObj:suppObjs)
		{
			suppObj.set("isexempt", "0");
		}
		SaveServiceHelper.save(suppObjs);
		// The reported count is the number of rows reloaded in the second pass.
		context.getView().showMessage(String.format(ResManager.loadKDString("是否免交处理成功，升级成功条数：%1$s",
				"SrcDataUpgradeIsExempt_0", "scm-src-common", new Object[0]), suppObjs.length));
	}
}
