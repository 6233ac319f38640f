// Stand-in for the host platform: pushes source bills to new target bills, field by same-named field.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
     * the field of the same name (entry rows as new rows; only the selected ones where the rows
     * name entry rows). Saved at once when the args ask so.
     */
    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        Set<Object> sourceIds = new LinkedHashSet<>();
        Map<Object, Set<Long>> entryIds = new HashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            sourceIds.add(DynamicObject.toLong(row.getPrimaryKeyValue()));
            if (row.getEntryEntityKey() != null && row.getEntryPrimaryKeyValue() != null) {
                entryIds.computeIfAbsent(row.getEntryEntityKey() + "#" + DynamicObject.toLong(row.getPrimaryKeyValue()),
                        key -> new HashSet<>()).add(DynamicObject.toLong(row.getEntryPrimaryKeyValue()));
            }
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
            for (Map.Entry<Object, Set<Long>> selected : entryIds.entrySet()) {
                String[] key = String.valueOf(selected.getKey()).split("#");
                if (key[1].equals(String.valueOf(sourceId))) {
                    DynamicObjectCollection rows = source.getDynamicObjectCollection(key[0]);
                    DynamicObjectCollection copied = copy.getDynamicObjectCollection(key[0]);
                    for (int i = rows.size() - 1; i >= 0; i--) {
                        if (!selected.getValue().contains(DynamicObject.toLong(rows.get(i).getPkValue()))) {
                            copied.remove(i);
                        }
                    }
                }
            }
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
