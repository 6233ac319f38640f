/*
 * Prepares the conversion input. It clears the rules, loads the bills of the context's source
 * entity whose ids are in the handle ids as source objects, then lets PdsBOTPUtils.initPushArgs
 * build the push arguments from the context.
 */
package kd.scm.src.common.pushproject;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsBOTPUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 寻源启动项目botp参数初始化
 *
 */
public class SrcPushProjectInit implements IExtPluginHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        initContext(context);
        PdsBOTPUtils.initPushArgs(context);
    }
    
    public void initContext(ExtPluginContext context) {
        // Rules are reset to null on each run before the push arguments are built.
        context.setRules(null);

        QFilter qfilter = new QFilter("id", "in", context.getHandleIds());
        // Handle ids that match no bill of the source entity are left out of the source objects.
        DynamicObject[] rows = PdsCommonUtils.loadBillObjsByQFilter(context.getSourceBill(), qfilter);
        context.setSourceObjs(Arrays.asList(rows));
    }

}
