// Stand-in for the host platform: ids from the store's sequence and data-set conversion.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return MemoryStore.get().nextId();
    }

    /** Gives ids to the object and its entry rows that have none. */
    public void setPrimaryKey(DynamicObject object) {
        MemoryStore.get().assignIds(object);
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        return dataSet.rows();
    }
}
