// Stand-in for the host platform: a multi-select base-data property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    public MulBasedataProp(String name, IDataEntityType parent) {
        super(name, parent);
    }
}
