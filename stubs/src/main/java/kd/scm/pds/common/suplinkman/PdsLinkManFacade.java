// Replacement for a sibling module: the contact details of a supplier.
package kd.scm.pds.common.suplinkman;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class PdsLinkManFacade {

    /**
     * linkman, phone, duty, email and address of the supplier's default contact (entry
     * entry_linkman, flag isdefault; else its first row); the supplier's own fields when it has none.
     */
    public static Map<String, String> getSupplierLinkMan(DynamicObject supplier) {
        DynamicObject contact = supplier;
        DynamicObjectCollection rows = supplier.getDynamicObjectCollection("entry_linkman");
        for (DynamicObject row : rows) {
            if (contact == supplier || row.getBoolean("isdefault")) {
                contact = row;
            }
        }
        Map<String, String> linkMan = new HashMap<>(8);
        for (String field : new String[] {"linkman", "phone", "duty", "email", "address"}) {
            linkMan.put(field, contact.getString(field));
        }
        return linkMan;
    }
}
