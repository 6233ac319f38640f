// Replacement for a sibling module: gives new objects their primary keys from the store's sequence.
package kd.scm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class ORMUtil {

    /** Gives the object (and its entry rows) ids where they have none, before it is saved. */
    public static void setPrimaryKey(DynamicObject object) {
        ORM.create().setPrimaryKey(object);
    }
}
