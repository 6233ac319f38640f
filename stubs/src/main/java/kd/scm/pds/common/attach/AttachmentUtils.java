// Replacement for a sibling module: reads, copies and removes the attachments (bos_attachment records) of bills.
package kd.scm.pds.common.attach;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * A panel attachment is a bos_attachment record naming its bill by fbilltype (entity), finterid
 * (bill id as text) and fattachmentpanel (the panel). An attachment field holds references to bos_attachment records.
 */
public class AttachmentUtils {

    private static final String ATTACHMENT = "bos_attachment";

    /** Tags every attachment with the kind it was collected as ("attachtype"). */
    public static void setAttachmentType(List<Map<String, Object>> attachments, String type) {
        if (attachments != null) {
            for (Map<String, Object> attachment : attachments) {
                attachment.put("attachtype", type);
            }
        }
    }

    /** Sorts by the text of the key's value, empty values first. */
    public static void sortAttachment(List<Map<String, Object>> attachments, String key) {
        if (attachments != null) {
            attachments.sort(Comparator.comparing(a -> a.get(key) == null ? "" : a.get(key).toString()));
        }
    }

    /** The panel attachments of every bill of the entity that the filter selects, bill by bill. */
    public static List<Map<String, Object>> getBillAttachment(String entityName, QFilter qfilter, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject bill : QueryServiceHelper.query(entityName, "id", qfilter.toArray(), "id")) {
            attachments.addAll(AttachmentServiceHelper.getAttachments(entityName, bill.get("id"), attachKey, false));
        }
        return attachments;
    }

    /**
     * The attachments held in the attachment field (on the head or any entry row) of every record
     * of the entity that the filter selects, for the bill billId.
     */
    public static List<Map<String, Object>> getEntryAttachments(String entityName, QFilter qfilter, String fieldKey,
            long billId) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entityName, "id", qfilter.toArray(), "id")) {
            List<Object> ids = new ArrayList<>();
            collectIds(MemoryStore.get().load(entityName, row.get("id")), fieldKey.toLowerCase(), ids);
            for (Object id : ids) {
                DynamicObject record = MemoryStore.get().load(ATTACHMENT, id);
                if (record != null) {
                    attachments.add(toMap(record));
                }
            }
        }
        return attachments;
    }

    private static void collectIds(DynamicObject object, String fieldKey, List<Object> ids) {
        if (object == null) {
            return;
        }
        if (object.values().containsKey(fieldKey)) {
            for (Object id : MemoryStore.values(object, fieldKey)) {
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection)) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    collectIds(row, fieldKey, ids);
                }
            }
        }
    }

    private static Map<String, Object> toMap(DynamicObject record) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : record.values().entrySet()) {
            if (!(field.getValue() instanceof DynamicObject) && !(field.getValue() instanceof DynamicObjectCollection)) {
                map.put(field.getKey(), field.getValue());
            }
        }
        return map;
    }

    private static QFilter filter(String entityName, Collection<String> billIds, String attachKey) {
        QFilter filter = new QFilter("fbilltype", "=", entityName).and("finterid", "in", new ArrayList<>(billIds));
        return attachKey == null ? filter : filter.and("fattachmentpanel", "=", attachKey);
    }

    /**
     * Copies the panel attachments of the source bills (of one panel, or all when attachKey is null)
     * to the target bill, each into the panel of the same key.
     */
    public static void cloneAttachments(String srcEntityName, Collection<String> srcBillIds, String targetEntityName,
            DynamicObject targetObj, String attachKey) {
        if (srcBillIds == null || srcBillIds.isEmpty()) {
            return;
        }
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ATTACHMENT, "id", filter(srcEntityName, srcBillIds, attachKey).toArray(), "id")) {
            DynamicObject copy = MemoryStore.get().copy(MemoryStore.get().load(ATTACHMENT, row.get("id")), true, 0);
            copy.set("fbilltype", targetEntityName);
            copy.set("finterid", String.valueOf(targetObj.getPkValue()));
            copies.add(copy);
        }
        SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
    }

    /** Removes the panel attachments of the bills (of one panel, or all when attachKey is null). */
    public static void deleteAttachments(String entityName, Collection<String> billIds, String attachKey) {
        if (billIds != null && !billIds.isEmpty()) {
            DeleteServiceHelper.delete(ATTACHMENT, filter(entityName, billIds, attachKey).toArray());
        }
    }

    /**
     * The attachments that the IPdsAttachHandler classes registered under the component key
     * collect for the parent view's bill.
     */
    public static List<Map<String, Object>> getAllAttachList(IFormView view, IFormView parentView, String compKey) {
        PdsAttachContext context = new PdsAttachContext();
        context.setView(view);
        context.setBillId(DynamicObject.toLong((parentView == null ? view : parentView).getModel().getDataEntity().getPkValue()));
        List<Map<String, Object>> attachments = new ArrayList<>();
        List<IPdsAttachHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstances(compKey, null);
        for (IPdsAttachHandler handler : handlers) {
            List<Map<String, Object>> found = handler.getAttachments(context);
            if (found != null) {
                attachments.addAll(found);
            }
        }
        return attachments;
    }

    /** Gives each attachment without a preview address its file address ("previewurl" from "url"). */
    public static void setAttachPreviewUrl(List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            attachment.putIfAbsent("previewurl", attachment.get("url"));
        }
    }

    /**
     * Turns temporary uploads (url under "tempfile/") into stored files and drops record ids, so
     * that uploading them creates new records.
     */
    public static void convertTempAttachments(List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            Object url = attachment.get("url");
            if (url != null && url.toString().startsWith("tempfile/")) {
                attachment.put("url", "attachment/" + url.toString().substring("tempfile/".length()));
            }
            attachment.remove("id");
        }
    }
}
