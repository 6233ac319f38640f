/*
 * Creates scorer tasks after bid opening by choosing the bill to score from and handing it, with
 * the context, to the SrcScoreTaskPush extension plugin. The bill is reloaded by project id under
 * the current entity name when that name is in a fixed set of eight evaluation entities, and under
 * src_compare otherwise. The plugin's succed flag and message are copied back onto the context.
 */
package kd.scm.src.common.bidopen.afterhandle;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenAfterHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.score.SrcScoreTaskPush;

/**
 * 开标后操作，创建评标任务
 *
 */
public class SrcPushScoreTaskHandler implements ISrcBidOpenAfterHandler {

    private static final long serialVersionUID = 1L;


    @Override
    public void process(SrcBidOpenContext context) {

        pushScoreTask(context);
    }

    /**
     * 创建评分任务
     *
     * @param context：上下文
     */
    protected void pushScoreTask(SrcBidOpenContext context) {
        DynamicObject billObj = context.getBillObj();
        String entityName = context.getBillObj().getDataEntityType().getName();
        Set<String> entityNameSet = PdsCommonUtils.buildSet("src_aptitudeaudit", "src_aptitudeaudit2", "src_scorertask", "src_bidassess",
                "src_compare", "src_predecision", "src_decision", "src_expertevaluate");
        // Example: a context bill of src_decision reloads src_decision by project id, while an
        // entity outside the set, such as src_bidopen_open, loads src_compare instead.
        if (entityNameSet.contains(entityName)) {
            billObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), entityName);
        } else {
            billObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_compare");
        }

        // The plugin instance is looked up by the simple and full class names of SrcScoreTaskPush
        // and cast to that class.
        SrcScoreTaskPush taskPush = (SrcScoreTaskPush) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(SrcScoreTaskPush.class.getSimpleName(), SrcScoreTaskPush.class.getName());
        Map<String, Object> resultMap = taskPush.pushScoreTask(context, billObj);
        context.setSucced((Boolean) resultMap.get("succed"));
        // The message is appended, so text already on the same context is kept.
        context.getMessage().append(resultMap.get("message"));
    }

}
