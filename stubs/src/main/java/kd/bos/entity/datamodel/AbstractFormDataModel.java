// Stand-in for the host platform: a form's data model over one bill (a DynamicObject) and its entries.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Header fields live on the bill; a field with a row index lives on the row of the entry whose rows
 * hold that field (or, failing that, the first entry long enough). Changes outside beginInit/endInit
 * are told to the listeners (the form's plug-ins).
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject bill;

    private final List<IDataModelChangeListener> listeners = new ArrayList<>();

    private final Map<String, Integer> currentRows = new HashMap<>();

    private int initDepth;

    private boolean dataChanged;

    protected AbstractFormDataModel(DynamicObject bill) {
        this.bill = bill;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public DynamicObject getDataEntity() {
        return bill;
    }

    /**
     * The includeEntries flag is ignored in this stub, which returns the same bill object either
     * way; the platform's model uses it to decide whether entry rows are loaded into the returned
     * object.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return bill;
    }

    @Override
    public Object getValue(String key) {
        return bill.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject row = rowOf(key, rowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        change(bill, key, value, -1);
    }

    /**
     * The platform finds a field's entry from the form's metadata, but this stub picks it by
     * scanning the bill's entries (see entryOf). A field held by no entry row lands on the first
     * entry that has the index. An index beyond every entry changes nothing and raises no event.
     */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        if (rowIndex < 0) {
            setValue(key, value);
            return;
        }
        DynamicObject row = rowOf(key, rowIndex);
        if (row != null) {
            change(row, key, value, rowIndex);
        }
    }

    private void change(DynamicObject target, String key, Object value, int rowIndex) {
        Object old = target.get(key);
        Object newValue = referenceOf(old, value);
        target.set(key, newValue);
        if (Objects.equals(old, newValue)) {
            return;
        }
        dataChanged = true;
        if (initDepth == 0 && !listeners.isEmpty()) {
            PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key.toLowerCase(),
                    target.getDataEntityType()), new ChangeData[] {new ChangeData(rowIndex, target, old, newValue)});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    /**
     * An id written into a reference field becomes the referenced record, as the field held one;
     * ids written into a multi-select field become its rows of the records of the same entity.
     */
    private static Object referenceOf(Object old, Object value) {
        DynamicObject first = old instanceof MulBasedataDynamicObjectCollection && !((DynamicObjectCollection) old).isEmpty()
                ? ((DynamicObjectCollection) old).get(0).getDynamicObject("fbasedataid") : null;
        if (first != null && value instanceof Object[]) {
            DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(((DynamicObjectCollection) old).getDynamicObjectType(), null);
            for (Object id : (Object[]) value) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", BusinessDataServiceHelper.loadSingle(id, first.getDataEntityType().getName()));
                row.set("fbasedataid_id", id);
            }
            return rows;
        }
        if (old instanceof DynamicObject && (value instanceof Number || value instanceof String)
                && DynamicObject.toLong(value) != 0L) {
            DynamicObject record = BusinessDataServiceHelper.loadSingle(value,
                    ((DynamicObject) old).getDataEntityType().getName());
            return record == null ? value : record;
        }
        return value;
    }

    /** The entry whose rows hold the field; else the first entry with the row; null if none. */
    private DynamicObjectCollection entryOf(String field, int rowIndex) {
        DynamicObjectCollection fallback = null;
        for (Object value : bill.values().values()) {
            if (!(value instanceof DynamicObjectCollection) || value instanceof MulBasedataDynamicObjectCollection) {
                continue;
            }
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            for (DynamicObject row : rows) {
                if (row.containsProperty(field)) {
                    return rows;
                }
            }
            if (fallback == null && rows.size() > rowIndex) {
                fallback = rows;
            }
        }
        return fallback;
    }

    private DynamicObject rowOf(String field, int rowIndex) {
        DynamicObjectCollection rows = entryOf(field, rowIndex);
        return rows == null || rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return bill.getDynamicObjectCollection(entryKey);
    }

    /** The same as getEntryEntity. */
    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
    }

    @Override
    public DynamicObject getEntryEntity(String entryKey, int rowIndex) {
        return getEntryRowEntity(entryKey, rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /**
     * No listener is told of the new row here, whereas the platform raises its row-added events to
     * the form's plug-ins.
     */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = createNewEntryRow(entryKey);
            DynamicObject row = getEntryRowEntity(entryKey, indexes[i]);
            for (Map.Entry<String, Object> value : setter.getRow(i).entrySet()) {
                // an id set into a base-data field becomes the referenced record
                Object known = DynamicObjectType.knownValue(row.getDataEntityType().getPath(), value.getKey().toLowerCase());
                row.set(value.getKey(), referenceOf(known, value.getValue()));
            }
        }
        return indexes;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        return row == null ? (getEntryRowCount(entryKey) > 0 ? 0 : -1) : row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * This is a fixed true in this stub, since the bill is handed in when the model is built; the
     * platform's model reports whether its data has actually been created or loaded.
     */
    @Override
    public boolean isDataLoaded() {
        return true;
    }
}
