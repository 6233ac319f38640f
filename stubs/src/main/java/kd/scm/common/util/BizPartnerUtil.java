// Replacement for a sibling module: a supplier's business partner and the partner's admin users.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizPartnerUtil {

    /** The business partner (field bizpartner) of the bd_supplier record; null if none. */
    public static Long getBizPartnerBySupplier(long supplierId) {
        DynamicObject supplier = QueryServiceHelper.queryOne("bd_supplier", "id,bizpartner",
                new QFilter[] {new QFilter("id", "=", supplierId)});
        if (supplier == null || supplier.get("bizpartner") == null) {
            return null;
        }
        return supplier.getLong("bizpartner");
    }

    /**
     * The platform users of the partners' enabled admin supplier users: pur_supuser records with
     * bizpartner in the ids, isadmin true and enable "1"; their field user.
     */
    public static List<Long> getEnableAdminSupUserIdsByBizPartner(Collection<Long> bizPartnerIds) {
        List<Long> userIds = new ArrayList<>();
        if (bizPartnerIds == null || bizPartnerIds.isEmpty()) {
            return userIds;
        }
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerIds).and("isadmin", "=", Boolean.TRUE)
                .and("enable", "=", "1");
        for (DynamicObject supUser : QueryServiceHelper.query("pur_supuser", "id,user", filter.toArray())) {
            if (supUser.getLong("user") != 0L && !userIds.contains(supUser.getLong("user"))) {
                userIds.add(supUser.getLong("user"));
            }
        }
        return userIds;
    }
}
