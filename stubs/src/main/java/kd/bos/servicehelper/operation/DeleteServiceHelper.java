// Stand-in for the host platform: removes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : MemoryStore.get().records(entityName)) {
            if (QFilter.matchesAll(record, filters, null) && MemoryStore.get().delete(entityName, record.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
