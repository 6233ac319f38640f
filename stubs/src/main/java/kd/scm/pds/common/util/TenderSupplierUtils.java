// Replacement for a sibling module: which purchase list rows a supplier is invited to.
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TenderSupplierUtils {

    /**
     * For the supplier's rows of the project (billid) in the supplier entity: key (supplier, or
     * supplier_package when by package, see PdsCommonUtils.getSup_Pkg_Key) -> the ids of the purchase
     * list rows named in the row's "purlist" (empty: invited to every row).
     */
    public static Map<String, Set<Long>> getSupplier_PurlistIdSet(String entityName, long projectId, long supplierId, boolean isByPackage) {
        Map<String, Set<Long>> result = new HashMap<>();
        QFilter filter = new QFilter("billid", "=", projectId).and("supplier", "=", supplierId);
        for (DynamicObject row : BusinessDataServiceHelper.load(entityName, "package,supplier,purlist", filter.toArray())) {
            Set<Long> purlistIds = result.computeIfAbsent(PdsCommonUtils.getSup_Pkg_Key(row, isByPackage, supplierId, 0L),
                    k -> new LinkedHashSet<>());
            for (Object purlistId : MemoryStore.values(row, "purlist")) {
                if (DynamicObject.toLong(purlistId) != 0L) {
                    purlistIds.add(DynamicObject.toLong(purlistId));
                }
            }
        }
        return result;
    }
}
