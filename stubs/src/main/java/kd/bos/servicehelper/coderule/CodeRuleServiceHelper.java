// Stand-in for the host platform: bill numbers from a sequence per entity.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new ConcurrentHashMap<>();

    /** the store whose bills the sequences number */
    private static MemoryStore sequenceStore;

    /** The next number of the entity's rule, "SRC_QUESTION-000001"; numbers the store already holds are skipped. */
    public static String getNumber(String entityName, DynamicObject bill, String orgId) {
        synchronized (SEQUENCES) {
            if (sequenceStore != MemoryStore.get()) {
                SEQUENCES.clear();
                sequenceStore = MemoryStore.get();
            }
        }
        String prefix = entityName.toUpperCase() + "-";
        String number;
        do {
            number = prefix + String.format("%06d", SEQUENCES.merge(entityName, 1, Integer::sum));
        } while (QueryServiceHelper.exists(entityName, new QFilter[] {
                new QFilter("billno", "=", number).or("number", "=", number)}));
        return number;
    }
}
