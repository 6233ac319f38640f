/*
 * Deletes the project extension data for every target object in the plugin context after a
 * contract deletion has been synced to the external system.
 */
package kd.scm.src.common.extplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcProjectInitUtil;

/**
 * 
* @Description:合同删除同步外系统后事件插件
 */
public class SrcContractDelExoSysAfterHandler implements IExtPluginHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// Uses the target list rather than the single bill object, so each deleted record in a
		// batch is handled.
		List<DynamicObject> objs  = context.getTargetObjs();
		for (DynamicObject obj : objs) {
			SrcProjectInitUtil.deleteProjectExtTable(obj);
		}
		
	}

}
