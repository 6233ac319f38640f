// Stand-in for the host platform: attachments, kept as records of bos_attachment in the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A bos_attachment record names its bill by "fbilltype" (entity name), "finterid" (the bill id as
 * text) and "fattachmentpanel" (the attachment panel); its other fields (name, url, size, type, ...)
 * describe the file.
 */
public class AttachmentServiceHelper {

    private static final String ATTACHMENT = "bos_attachment";

    /** The bill's attachments in the panel, each as a map of its record's fields, in id order. */
    public static List<Map<String, Object>> getAttachments(String entityName, Object billId, String attachKey, boolean includeTemp) {
        DynamicObjectCollection rows = QueryServiceHelper.query(ATTACHMENT, "id", new QFilter[] {
                new QFilter("fbilltype", "=", entityName), new QFilter("finterid", "=", String.valueOf(billId)),
                new QFilter("fattachmentpanel", "=", attachKey)}, "id");
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject record = MemoryStore.get().load(ATTACHMENT, row.get("id"));
            Map<String, Object> attachment = new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : record.values().entrySet()) {
                if (!(field.getValue() instanceof DynamicObject) && !(field.getValue() instanceof DynamicObjectCollection)) {
                    attachment.put(field.getKey(), field.getValue());
                }
            }
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Stores each attachment as a new record of the bill's panel. */
    public static void upload(String entityName, Object billId, String attachKey, List<Map<String, Object>> attachments) {
        List<DynamicObject> records = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT);
            for (Map.Entry<String, Object> field : attachment.entrySet()) {
                if (field.getValue() != null && !(field.getValue() instanceof DynamicObjectCollection)) {
                    record.set(field.getKey(), field.getValue());
                }
            }
            record.values().remove("id");
            record.set("fbilltype", entityName);
            record.set("finterid", String.valueOf(billId));
            record.set("fattachmentpanel", attachKey);
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
