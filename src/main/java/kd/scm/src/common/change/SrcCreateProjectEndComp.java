/*
 * Creates the project-termination component of a bid change bill, sets its project and biztype D,
 * and saves it.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 生成寻源项目终止变更单综合单元
 *
 *
 */
public class SrcCreateProjectEndComp implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // 获取扩展信息
        initValueMap(context);
        // 创建变更单项目终止综合单元
        DynamicObject compObj = SrcBidChangeUtil.createBidChangeComp(context);
        setCompValue(context, compObj);
        PdsCommonUtils.saveDynamicObjects(compObj);
    }

    /**
     * Does nothing in this class; process calls it before the component is created.
     */
    public void initValueMap(ExtPluginContext context) {

    }

    /**
     * Stores the context's project id and the fixed biztype D on the component; process saves it
     * afterwards.
     */
    public void setCompValue(ExtPluginContext context, DynamicObject compObj) {
        compObj.set("project", context.getProjectId());
        compObj.set("biztype", "D");
    }

}
