// Replacement for a sibling module: fills quote and task bills from their source bill.
package kd.scm.pds.common.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TndQuoteUtil {

    /** Copies the source's header values (not its entries, not its id) into fields the target has not set. */
    public static void copyDynamicObjectValue(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> field : source.values().entrySet()) {
            String key = field.getKey();
            if ("id".equals(key) || field.getValue() instanceof DynamicObjectCollection || field.getValue() == null) {
                continue;
            }
            Object current = target.values().get(key);
            if (current == null || "".equals(current)) {
                target.set(key, field.getValue());
            }
        }
    }

    /** Initialises the target bill's unset fields from the source bill. */
    public static void copyDynamicObjectValueByTarget(DynamicObject source, DynamicObject target) {
        copyDynamicObjectValue(source, target);
    }

    /**
     * Collects the entry rows of a quote bill, from its own entry and from its component bills:
     * row ids, purchase-list ids and package ids.
     */
    public static void getQuoteBillEntryId(DynamicObject billObj, Set<Long> entryIds, Set<Long> purlistIds, Set<Long> packageIds) {
        collect(billObj.getDynamicObjectCollection("entryentity"), entryIds, purlistIds, packageIds);
        List<String> compKeys = TemplateUtil.getCompKeyListByTplEntry(billObj);
        for (String compKey : compKeys) {
            DynamicObject compObj = TemplateUtil.getCompData(billObj, compKey);
            if (compObj != null) {
                collect(compObj.getDynamicObjectCollection("entryentity"), entryIds, purlistIds, packageIds);
            }
        }
    }

    private static void collect(DynamicObjectCollection rows, Set<Long> entryIds, Set<Long> purlistIds, Set<Long> packageIds) {
        for (DynamicObject row : rows) {
            entryIds.add(row.getLong("id"));
            long purlistId = PdsCommonUtils.object2Long(row.get("purlist"));
            long packageId = PdsCommonUtils.object2Long(row.get("package"));
            if (purlistId != 0L) {
                purlistIds.add(purlistId);
            }
            if (packageId != 0L) {
                packageIds.add(packageId);
            }
        }
    }
}
