// Stand-in for the host platform: the type of an entry (a bill's row collection).
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    public EntryType(String name, String path) {
        super(name, path);
    }
}
