/*
 * When run, fills the srctype field of the project being edited with the default sourcing type
 * defined by the src_project_srctype_filter filter scheme.
 */
package kd.scm.src.common.extplugin.project;

import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 按过滤方案设置寻源类型的默认值
 */
public class SrProjectSourceFlowHandler implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		SchemeFilterUtils.setSchemeDefaultValue(context.getView(), context.getView().getModel().getDataEntity(), "src_project_srctype_filter", "srctype", null);  //带出默认寻源类型
	}
}
