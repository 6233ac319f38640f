// Replacement for a sibling module: reads and writes multi-select base-data fields.
package kd.scm.pds.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.MemoryStore;

/**
 * A multi-select field holds rows whose "fbasedataid" references the chosen record. Values given as
 * ids reference the entity that the field already references on this object or on stored records
 * of the same entity.
 */
public class MultiBasedataUtils {

    public static Set<Long> getBasedataIdSet(DynamicObject object, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        Object value = object.get(field);
        if (value instanceof DynamicObjectCollection) {
            ids.addAll(PdsCommonUtils.getMultiBaseDataIdSet((DynamicObjectCollection) value));
        }
        ids.remove(0L);
        return ids;
    }

    public static void setMultiBasedataForBillObj(DynamicObject object, long id, String field) {
        setMultiBasedataForBillObj(object, Collections.singleton(id), field);
    }

    public static void setMultiBasedataForBillObj(DynamicObject object, Collection<?> values, String field) {
        object.set(field, build(object, field, values));
    }

    public static void setMultiBasedataForEntryRow(DynamicObject row, Collection<?> values, String field) {
        row.set(field, build(row, field, values));
    }

    public static void setMultiBasedataForObject(DynamicObject object, DynamicObjectCollection rows, String field) {
        object.set(field, build(object, field, rows));
    }

    public static void setMultiBasedataForModel(IDataModel model, Collection<?> values, String field) {
        model.setValue(field, build(model.getDataEntity(), field, values));
    }

    public static void setMultiBasedataForModel(IDataModel model, Collection<?> values, String field, int rowIndex) {
        model.setValue(field, build(model.getDataEntity(), field, values), rowIndex);
    }

    /** Gives the model's entry row the same values as the field of the source object. */
    public static void setMultiBasedataForModel(IDataModel model, DynamicObject source, String field, int rowIndex) {
        Object value = source.get(field);
        Collection<?> values = value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : Collections.emptySet();
        model.setValue(field, build(source, field, values), rowIndex);
    }

    /** The field's rows for the values: ids, base-data objects, or rows of another such field. */
    private static MulBasedataDynamicObjectCollection build(DynamicObject owner, String field, Collection<?> values) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(null, owner);
        String entity = null;
        for (Object value : values) {
            if (value instanceof DynamicObject && ((DynamicObject) value).get("fbasedataid") instanceof DynamicObject) {
                value = ((DynamicObject) value).get("fbasedataid");
            }
            DynamicObject reference;
            if (value instanceof DynamicObject) {
                reference = (DynamicObject) value;
            } else {
                if (entity == null) {
                    entity = baseEntity(owner, field);
                }
                reference = new DynamicObject(new MainEntityType(entity));
                reference.set("id", PdsCommonUtils.object2Long(value));
            }
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", reference);
            row.set("fbasedataid_id", reference.getPkValue());
        }
        return rows;
    }

    private static String baseEntity(DynamicObject owner, String field) {
        String entity = entityOf(owner.get(field));
        if (entity == null) {
            for (DynamicObject record : MemoryStore.get().records(owner.getDataEntityType().getName())) {
                entity = entityOf(record.get(field));
                if (entity != null) {
                    break;
                }
            }
        }
        return entity;
    }

    private static String entityOf(Object value) {
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                if (row.get("fbasedataid") instanceof DynamicObject) {
                    return ((DynamicObject) row.get("fbasedataid")).getDataEntityType().getName();
                }
            }
        }
        return null;
    }
}
