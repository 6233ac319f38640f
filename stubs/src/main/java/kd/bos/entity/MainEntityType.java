// Stand-in for the host platform: the type of a bill or base-data entity.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The entity's display name; no display texts are held here, so it is the entity name. */
    public String getDisplayName() {
        return getName();
    }

    /** A field of the entity or of one of its entries, as the stored records hold it; null if none has it. */
    public IDataEntityProperty findProperty(String field) {
        IDataEntityProperty property = getProperties().get(field);
        if (property != null) {
            return property;
        }
        for (DynamicObject record : MemoryStore.get().records(getName())) {
            for (Object value : record.values().values()) {
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection rows = (DynamicObjectCollection) value;
                    for (DynamicObject row : rows) {
                        if (row.values().containsKey(field.toLowerCase())) {
                            return new DynamicProperty(field.toLowerCase(), rows.getDynamicObjectType());
                        }
                    }
                }
            }
        }
        return null;
    }
}
