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
     * name entry rows); where the push's rule (botp_convertrule) names a "targetentry", one target
     * bill whose rows of that entry are the source records; the rule's "fieldmap" rows (sourcefield,
     * targetfield) copy a value to a field of another name ("id": the source bill as a reference).
     * Targets get their ids; they are saved at once when the args ask so.
     */
    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        Set<Object> sourceIds = new LinkedHashSet<>();
        Map<Long, Map<String, Set<Long>>> entryIds = new HashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            sourceIds.add(DynamicObject.toLong(row.getPrimaryKeyValue()));
            if (row.getEntryEntityKey() != null && row.getEntryPrimaryKeyValue() != null) {
                entryIds.computeIfAbsent(DynamicObject.toLong(row.getPrimaryKeyValue()), id -> new HashMap<>())
                        .computeIfAbsent(row.getEntryEntityKey(), key -> new HashSet<>())
                        .add(DynamicObject.toLong(row.getEntryPrimaryKeyValue()));
            }
        }
        if (sourceIds.isEmpty()) {
            result.setSuccess(false);
            result.setMessage("no source bill of " + args.getSourceEntityNumber() + " is selected");
            return result;
        }
        DynamicObject rule = args.getRuleId() == null ? null : MemoryStore.get().load("botp_convertrule", args.getRuleId());
        String targetEntry = rule == null ? "" : rule.getString("targetentry").trim();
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
            for (Map.Entry<String, Set<Long>> selected : entryIds.getOrDefault(sourceId, new HashMap<>()).entrySet()) {
                DynamicObjectCollection rows = source.getDynamicObjectCollection(selected.getKey());
                DynamicObjectCollection copied = copy.getDynamicObjectCollection(selected.getKey());
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (!selected.getValue().contains(DynamicObject.toLong(rows.get(i).getPkValue()))) {
                        copied.remove(i);
                    }
                }
            }
            DynamicObject target = new DynamicObject(new MainEntityType(args.getTargetEntityNumber()));
            if (!targetEntry.isEmpty() && !result.getTargets().isEmpty()) {
                target = result.getTargets().get(0);
            }
            DynamicObject fields = targetEntry.isEmpty() ? target : target.getDynamicObjectCollection(targetEntry).addNew();
            for (Map.Entry<String, Object> field : copy.values().entrySet()) {
                fields.set(field.getKey(), field.getValue());
            }
            for (DynamicObject map : rule == null ? new DynamicObjectCollection() : rule.getDynamicObjectCollection("fieldmap")) {
                String sourceField = map.getString("sourcefield");
                fields.set(map.getString("targetfield"), "id".equals(sourceField) ? source : source.get(sourceField));
            }
            MemoryStore.get().assignIds(target);
            if (!result.getTargets().contains(target)) {
                result.getTargets().add(target);
            }
        }
        if (result.isSuccess() && args.isAutoSave()) {
            SaveServiceHelper.save(result.getTargets().toArray(new DynamicObject[0]));
        }
        return result;
    }
}
