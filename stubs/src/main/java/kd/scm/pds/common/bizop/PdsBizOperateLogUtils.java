// Replacement for a sibling module: writes business operation logs (pds_bizoperatelog) to the store.
package kd.scm.pds.common.bizop;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PdsBizOperateLogUtils {

    /**
     * Saves one log record holding the given values; a collection of ids (the "supplier" value)
     * becomes a multi-select field of suppliers.
     */
    public static DynamicObject recordBizOpLog(Map<String, Object> paramMap) {
        DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("pds_bizoperatelog");
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            Object value = param.getValue();
            if (value instanceof Collection) {
                MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(null, logObj);
                for (Object id : (Collection<?>) value) {
                    DynamicObject supplier = new DynamicObject(MemoryStore.typeOf("bd_supplier"));
                    supplier.set("id", DynamicObject.toLong(id));
                    DynamicObject row = rows.addNew();
                    row.set("fbasedataid", supplier);
                    row.set("fbasedataid_id", supplier.getPkValue());
                }
                logObj.set(param.getKey(), rows);
            } else {
                logObj.set(param.getKey(), value);
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {logObj});
        return logObj;
    }
}
