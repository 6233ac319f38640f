/*
 * Core push step, which passes the whole context to SrcPushProjectUtils.pushProject to do the
 * work.
 */
package kd.scm.src.common.pushproject;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 寻源需求单下推启动项目业务核心操作
 *
 */
public class SrcDemandPushProjectHandler implements IExtPluginHandler{
    
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        SrcPushProjectUtils.pushProject(context);
    }

}
