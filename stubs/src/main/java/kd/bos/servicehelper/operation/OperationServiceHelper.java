// Stand-in for the host platform: runs a bill operation on the store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

/**
 * save, submit (billstatus B; status where a bill has no billstatus), audit (C), unaudit (A) and
 * delete work on the store; any other operation (sending messages and the like) is recorded in
 * {@link #RUN_LOG} and succeeds.
 */
public class OperationServiceHelper {

    /** The operations and service calls that the store cannot carry out, in the order they came. */
    public static final List<String> RUN_LOG = Collections.synchronizedList(new ArrayList<>());

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> objects = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = MemoryStore.get().load(entityNumber, pk);
            if (object != null) {
                objects.add(object);
            } else if (isStoreOperation(operationKey)) {
                result.addError(entityNumber + " " + pk + " does not exist");
            }
        }
        if (!isStoreOperation(operationKey)) {
            return record(operationKey, entityNumber, pks, option, result);
        }
        return execute(operationKey, objects, result);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!isStoreOperation(operationKey)) {
            Object[] pks = new Object[objects.length];
            for (int i = 0; i < pks.length; i++) {
                pks[i] = objects[i].getPkValue();
            }
            return record(operationKey, entityNumber, pks, option, result);
        }
        return execute(operationKey, Arrays.asList(objects), result);
    }

    private static boolean isStoreOperation(String operationKey) {
        return Arrays.asList("save", "submit", "audit", "unaudit", "delete").contains(operationKey);
    }

    private static OperationResult execute(String operationKey, List<DynamicObject> objects, OperationResult result) {
        for (DynamicObject object : objects) {
            if ("delete".equals(operationKey)) {
                MemoryStore.get().delete(object.getDataEntityType().getName(), object.getPkValue());
            } else {
                if (!"save".equals(operationKey)) {
                    // the bill's status field: billstatus, or status on bills without one (expert bills)
                    String statusField = object.containsProperty("status") && !object.containsProperty("billstatus")
                            ? "status" : "billstatus";
                    object.set(statusField, "submit".equals(operationKey) ? "B" : "audit".equals(operationKey) ? "C" : "A");
                }
                MemoryStore.get().save(object);
            }
            result.getSuccessPkIds().add(object.getPkValue());
        }
        return result;
    }

    private static OperationResult record(String operationKey, String entityNumber, Object[] pks, OperateOption option,
            OperationResult result) {
        RUN_LOG.add(operationKey + " " + entityNumber + " " + Arrays.toString(pks)
                + (option == null ? "" : " " + option.getVariables()));
        result.getSuccessPkIds().addAll(Arrays.asList(pks));
        return result;
    }
}
