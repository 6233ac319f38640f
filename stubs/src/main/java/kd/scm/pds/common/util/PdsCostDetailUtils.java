// Replacement for a sibling module: cost detail bills of purchase list items.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A cost detail bill has the id of its purchase list row; its field "pendingcount" counts the
 * quote bills that still refer to it.
 */
public class PdsCostDetailUtils {

    /** The buyer's bills on which the cost detail of an item is set up, required or not. */
    public static Set<String> allowSetCostDetailEntitys() {
        Set<String> entities = new LinkedHashSet<>();
        entities.add("src_project");
        entities.add("src_purlist");
        return entities;
    }

    /** Adds (or, with isAdd false, removes) one pending reference to the cost detail bill of each row. */
    public static void handleCostDetail(String costEntity, DynamicObjectCollection rows, boolean isAdd) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject costObj = BusinessDataServiceHelper.loadSingle(row.getLong("id"), costEntity);
            if (costObj == null) {
                continue;
            }
            int count = costObj.getInt("pendingcount") + (isAdd ? 1 : -1);
            costObj.set("pendingcount", Math.max(count, 0));
            changed.add(costObj);
        }
        if (!changed.isEmpty()) {
            SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
        }
    }

    /**
     * For a tree component (type "3") copied without ids: gives the copied rows new ids and points
     * each row's parent ("pid") at the copy of its source row's parent.
     */
    public static void setParentEntryId(DynamicObject compObj, DynamicObject newCompObj) {
        for (Map.Entry<String, Object> field : compObj.values().entrySet()) {
            if (!(field.getValue() instanceof DynamicObjectCollection)
                    || field.getValue() instanceof MulBasedataDynamicObjectCollection) {
                continue;
            }
            DynamicObjectCollection sourceRows = (DynamicObjectCollection) field.getValue();
            DynamicObjectCollection newRows = newCompObj.getDynamicObjectCollection(field.getKey());
            Map<Long, Long> idMap = new HashMap<>(sourceRows.size());
            for (int i = 0; i < sourceRows.size() && i < newRows.size(); i++) {
                DynamicObject newRow = newRows.get(i);
                if (DynamicObject.toLong(newRow.getPkValue()) == 0L) {
                    newRow.set("id", ORM.create().genLongId(field.getKey()));
                }
                idMap.put(DynamicObject.toLong(sourceRows.get(i).getPkValue()), DynamicObject.toLong(newRow.getPkValue()));
            }
            for (DynamicObject newRow : newRows) {
                Long parentId = idMap.get(newRow.getLong("pid"));
                if (parentId != null && newRow.getLong("pid") != 0L) {
                    newRow.set("pid", parentId);
                }
            }
        }
    }
}
