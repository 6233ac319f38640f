// Stand-in for the host platform: copies of data entities.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class OrmUtils {

    /** A deep copy; with clearPrimaryKeyValue the copy and its entry rows have no ids, to be saved as new. */
    public static Object clone(DynamicObject source, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        // onlyDbProperty is ignored here; the platform copies only the stored properties when it
        // is true.
        return MemoryStore.get().copy(source, clearPrimaryKeyValue, 1);
    }
}
