// Replacement for a sibling module: pushes (BOTP conversions) driven by an extension context.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * Each target bill of a push keeps its link to the source records it came from in the entry
 * "botplink" (rows: sourceentity, sourceid).
 */
public class PdsBOTPUtils {

    private static final String LINK = "botplink";

    /** Push arguments from the context's source bill, target bill, rule and source objects. */
    public static void initPushArgs(ExtPluginContext context) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(context.getSourceBill());
        pushArgs.setTargetEntityNumber(context.getTargetBill());
        pushArgs.setBuildConvReport(true);
        if (context.getRules() == null || context.getRules().isEmpty()) {
            List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(context.getSourceBill(), context.getTargetBill());
            context.setRules(rules.isEmpty() ? null : rules);
        }
        pushArgs.setRuleId(context.getRules() == null ? null : context.getRules().get(0).getId());
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        if (context.getSourceObjs() != null) {
            for (DynamicObject sourceObj : context.getSourceObjs()) {
                selectedRows.add(new ListSelectedRow(sourceObj.getPkValue()));
            }
        }
        pushArgs.setSelectedRows(selectedRows);
        context.setPushArgs(pushArgs);
    }

    /** Runs the push without saving; the target bills go to the context, a failure to its flag and message. */
    public static void doConvertService(ExtPluginContext context) {
        PushArgs pushArgs = context.getPushArgs();
        ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
        if (!result.isSuccess()) {
            context.setSucced(false);
            String message = result.getBillReports().isEmpty() ? result.getMessage()
                    : result.getBillReports().get(0).getFailMessage();
            context.setMessage(message == null ? ResManager.loadKDString("下推失败。", "PdsBOTPUtils_0", "scm-pds-common") : message);
            return;
        }
        List<DynamicObject> targetObjs = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
                EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber()));
        List<Object> sourceIds = new ArrayList<>();
        for (ListSelectedRow row : pushArgs.getSelectedRows()) {
            if (!sourceIds.contains(row.getPrimaryKeyValue())) {
                sourceIds.add(row.getPrimaryKeyValue());
            }
        }
        // The push makes one target per selected source record, in the order selected.
        for (int i = 0; i < targetObjs.size() && i < sourceIds.size(); i++) {
            DynamicObject link = targetObjs.get(i).getDynamicObjectCollection(LINK).addNew();
            link.set("sourceentity", pushArgs.getSourceEntityNumber());
            link.set("sourceid", DynamicObject.toLong(sourceIds.get(i)));
        }
        context.setTargetObjs(targetObjs);
    }

    /** The ids of the source records the target bill was pushed from. */
    public static Set<Long> getSrcEntryIdsByBotpLink(DynamicObject targetObj) {
        Set<Long> ids = new LinkedHashSet<>();
        if (targetObj != null) {
            for (DynamicObject link : targetObj.getDynamicObjectCollection(LINK)) {
                ids.add(link.getLong("sourceid"));
            }
        }
        return ids;
    }
}
