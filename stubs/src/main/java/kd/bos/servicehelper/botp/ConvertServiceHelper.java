// Stand-in for the host platform: pushes source bills to new target bills, field by same-named field.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ConvertServiceHelper {

    /**
     * One target bill per selected source bill: every field of the source but its id is copied to
     * the field of the same name (entry rows as new rows). Saved at once when the args ask so.
     */
    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        Set<Object> sourceIds = new LinkedHashSet<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            sourceIds.add(DynamicObject.toLong(row.getPrimaryKeyValue()));
        }
        if (sourceIds.isEmpty()) {
            result.setSuccess(false);
            result.setMessage("no source bill of " + args.getSourceEntityNumber() + " is selected");
            return result;
        }
        for (Object sourceId : sourceIds) {
            DynamicObject source = MemoryStore.get().load(args.getSourceEntityNumber(), sourceId);
            if (source == null) {
                String message = args.getSourceEntityNumber() + " " + sourceId + " does not exist";
                result.setSuccess(false);
                result.setMessage(message);
                if (args.isBuildConvReport()) {
                    result.getBillReports().add(new SourceBillReport(message));
                }
                continue;
            }
            DynamicObject copy = MemoryStore.get().copy(source, true, 1);
            DynamicObject target = new DynamicObject(new MainEntityType(args.getTargetEntityNumber()));
            for (Map.Entry<String, Object> field : copy.values().entrySet()) {
                target.set(field.getKey(), field.getValue());
            }
            result.getTargets().add(target);
        }
        if (result.isSuccess() && args.isAutoSave()) {
            SaveServiceHelper.save(result.getTargets().toArray(new DynamicObject[0]));
        }
        return result;
    }
}
