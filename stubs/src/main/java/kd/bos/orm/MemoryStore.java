// Stand-in for the host platform: the in-memory store behind every data service (entity -> records by id).
package kd.bos.orm;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public final class MemoryStore {

    private static final int REFERENCE_DEPTH = 3;

    /** the scale of the host's decimal fields, which decimal values keep in the store */
    public static final int DECIMAL_SCALE = 10;

    /**
     * Entities that the platform keeps in the table of another entity's entry rows: entity -> owner
     * entity and entry path. Their records are those rows (billid: the owner, entryid: the parent
     * row's id); saving one writes its fields back into the row, and a new one whose billid names a
     * stored owner (an entry of one level) becomes a new row of that entry, whatever its id; one saved
     * before its owner becomes a row when the owner is saved. A third item renames the record's
     * entries in the row ("entryentity:subentry").
     */
    private static final Map<String, String[]> ENTRY_ENTITIES = new LinkedHashMap<>();

    static {
        ENTRY_ENTITIES.put("src_score_detail", new String[] {"src_scoretask", "entry.subentry"});
        ENTRY_ENTITIES.put("src_scoretask_scorerf7", new String[] {"src_scoretask", "entry.subentry"});
        ENTRY_ENTITIES.put("src_supplierinvite", new String[] {"src_invitesupplier_chg", "entrysupplier"});
        ENTRY_ENTITIES.put("src_contractentry", new String[] {"src_contract", "entryentity"});
        ENTRY_ENTITIES.put("src_bidopenpackage", new String[] {"src_bidopen_open", "entryentity"});
        ENTRY_ENTITIES.put("src_scoretask_detail", new String[] {"src_scoretask", "entry", "entryentity:subentry"});
    }

    private static MemoryStore instance = new MemoryStore();

    /** the store a background task keeps to (see {@link #bind}); unset on other threads */
    private static final ThreadLocal<MemoryStore> BOUND = new ThreadLocal<>();

    private final Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    /** what the run wrote and deleted since the last {@link #clearJournal()}: entity -> ids */
    private final Map<String, Set<Long>> written = new LinkedHashMap<>();

    private final Map<String, Map<Long, DynamicObject>> deleted = new LinkedHashMap<>();

    private long sequence = 100000L;

    /** while input is loaded: an entry row keeps the id the input gives it, 0 included */
    private boolean loading;

    private MemoryStore() {
        loadPresetData();
    }

    public static synchronized MemoryStore get() {
        MemoryStore bound = BOUND.get();
        return bound != null ? bound : instance;
    }

    /** Keeps the current thread on the given store, whatever store a later run starts over with. */
    public static void bind(MemoryStore store) {
        BOUND.set(store);
    }

    /** Starts over with an empty store holding the preset data only. */
    public static synchronized MemoryStore reset() {
        DynamicObjectType.forgetFields();
        instance = new MemoryStore();
        return instance;
    }

    public synchronized long nextId() {
        return ++sequence;
    }

    /** The stored records of an entity, as they are held (not copies): for scans only. */
    public synchronized List<DynamicObject> records(String entity) {
        if (entity == null) {
            return new ArrayList<>();
        }
        Map<Long, DynamicObject> table = tables.get(entity.toLowerCase());
        List<DynamicObject> records = table == null ? new ArrayList<>() : new ArrayList<>(table.values());
        records.addAll(entryRecords(entity.toLowerCase()).values());
        return records;
    }

    /** The held entry rows of an entry entity by id, each with its owner and parent row; empty for other entities. */
    private Map<Long, DynamicObject[]> heldEntryRows(String entity) {
        Map<Long, DynamicObject[]> rows = new LinkedHashMap<>();
        String[] owner = ENTRY_ENTITIES.get(entity);
        Map<Long, DynamicObject> table = owner == null ? null : tables.get(owner[0]);
        if (table != null) {
            for (DynamicObject record : table.values()) {
                collectRows(record, record, null, owner[1].split("\\."), 0, rows);
            }
        }
        return rows;
    }

    private static void collectRows(DynamicObject record, DynamicObject object, DynamicObject parentRow, String[] path,
            int depth, Map<Long, DynamicObject[]> out) {
        if (depth == path.length) {
            out.put(DynamicObject.toLong(object.getPkValue()), new DynamicObject[] {record, parentRow, object});
            return;
        }
        Object rows = object.values().get(path[depth]);
        if (rows instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) rows) {
                collectRows(record, row, depth == path.length - 1 ? object : row, path, depth + 1, out);
            }
        }
    }

    /** The records of an entry entity: its rows with billid (a reference to the owner) and entryid. */
    private Map<Long, DynamicObject> entryRecords(String entity) {
        Map<Long, DynamicObject> records = new LinkedHashMap<>();
        for (Map.Entry<Long, DynamicObject[]> held : heldEntryRows(entity).entrySet()) {
            records.put(held.getKey(), entryRecord(entity, held.getValue()));
        }
        return records;
    }

    /** The record of one held entry row (owner, parent row, row). */
    private static DynamicObject entryRecord(String entity, DynamicObject[] held) {
        DynamicObject record = new DynamicObject(new MainEntityType(entity));
        for (Map.Entry<String, Object> field : held[2].values().entrySet()) {
            if (!(field.getValue() instanceof DynamicObjectCollection)) {
                record.values().put(field.getKey(), field.getValue());
            }
        }
        DynamicObject owner = new DynamicObject(new MainEntityType(ENTRY_ENTITIES.get(entity)[0]));
        owner.values().put("id", held[0].getPkValue());
        record.values().putIfAbsent("billid", owner);
        if (held[1] != held[0]) {
            record.values().putIfAbsent("entryid", held[1].getPkValue());
        }
        return record;
    }

    public synchronized boolean contains(String entity, Object id) {
        Map<Long, DynamicObject> table = tables.get(entity.toLowerCase());
        return table != null && id != null && table.containsKey(DynamicObject.toLong(id))
                || id != null && heldEntryRows(entity.toLowerCase()).containsKey(DynamicObject.toLong(id));
    }

    /** A copy of one record, its references resolved to the stored records they name; null if none. */
    public synchronized DynamicObject load(String entity, Object id) {
        Map<Long, DynamicObject> table = entity == null ? null : tables.get(entity.toLowerCase());
        DynamicObject record = table == null || id == null ? null : table.get(DynamicObject.toLong(id));
        if (record == null && entity != null && id != null) {
            record = entryRecords(entity.toLowerCase()).get(DynamicObject.toLong(id));
        }
        return record == null ? null : copy(record, false, REFERENCE_DEPTH);
    }

    /** Writes a copy of the object back, giving ids to the object and its new rows. */
    public synchronized DynamicObject save(DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        DynamicObject[] held = heldEntryRows(entity).get(DynamicObject.toLong(object.getPkValue()));
        if (held != null) {
            // a record of an entry entity: its fields go back into the owner's row
            for (Map.Entry<String, Object> field : copy(object, false, REFERENCE_DEPTH).values().entrySet()) {
                if (!"billid".equals(field.getKey()) && !"entryid".equals(field.getKey())) {
                    held[2].set(rowField(ENTRY_ENTITIES.get(entity), field.getKey()), field.getValue());
                }
            }
            written.computeIfAbsent(entity, k -> new LinkedHashSet<>()).add(DynamicObject.toLong(object.getPkValue()));
            return object;
        }
        String[] owner = ENTRY_ENTITIES.get(entity);
        Map<Long, DynamicObject> owners = owner == null || owner[1].contains(".") ? null : tables.get(owner[0]);
        DynamicObject ownerRecord = owners == null ? null : owners.get(DynamicObject.toLong(object.get("billid")));
        if (ownerRecord != null) {
            // a record of an entry entity not yet held whose billid is a stored owner: a new row of the owner's entry
            assignIds(object);
            addRow(ownerRecord, owner, copy(object, false, REFERENCE_DEPTH));
            written.computeIfAbsent(entity, k -> new LinkedHashSet<>()).add(DynamicObject.toLong(object.getPkValue()));
            return object;
        }
        assignIds(object);
        long id = DynamicObject.toLong(object.getPkValue());
        DynamicObject stored = copy(object, false, REFERENCE_DEPTH);
        tables.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(id, stored);
        written.computeIfAbsent(entity, k -> new LinkedHashSet<>()).add(id);
        for (Map.Entry<String, String[]> entry : ENTRY_ENTITIES.entrySet()) {
            Map<Long, DynamicObject> early = entry.getValue()[0].equals(entity) && !entry.getValue()[1].contains(".")
                    ? tables.get(entry.getKey()) : null;
            for (DynamicObject record : early == null ? new ArrayList<DynamicObject>() : new ArrayList<>(early.values())) {
                if (DynamicObject.toLong(record.get("billid")) == id) {
                    // saved before its owner: now a row of the owner's entry
                    early.remove(DynamicObject.toLong(record.getPkValue()));
                    addRow(stored, entry.getValue(), record);
                }
            }
        }
        return object;
    }

    /** Adds a record of an entry entity to its owner's entry as a row, its entries renamed as the row's. */
    private static void addRow(DynamicObject ownerRecord, String[] owner, DynamicObject record) {
        DynamicObject row = ownerRecord.getDynamicObjectCollection(owner[1]).addNew();
        for (Map.Entry<String, Object> field : record.values().entrySet()) {
            if (!"billid".equals(field.getKey())) {
                row.set(rowField(owner, field.getKey()), field.getValue());
            }
        }
    }

    /** The name in the owner's row of a field of an entry entity's record. */
    private static String rowField(String[] owner, String field) {
        for (int i = 2; i < owner.length; i++) {
            if (owner[i].startsWith(field + ":")) {
                return owner[i].substring(field.length() + 1);
            }
        }
        return field;
    }

    public synchronized boolean delete(String entity, Object id) {
        Map<Long, DynamicObject> table = tables.get(entity.toLowerCase());
        long key = DynamicObject.toLong(id);
        DynamicObject removed = table == null ? null : table.remove(key);
        DynamicObject[] held = removed == null ? heldEntryRows(entity.toLowerCase()).get(key) : null;
        if (held != null) {
            // a record of an entry entity: the row leaves its owner's entry
            removed = entryRecord(entity.toLowerCase(), held);
            String[] path = ENTRY_ENTITIES.get(entity.toLowerCase())[1].split("\\.");
            ((DynamicObjectCollection) held[1].values().get(path[path.length - 1])).remove(held[2]);
        }
        if (removed != null) {
            deleted.computeIfAbsent(entity.toLowerCase(), k -> new LinkedHashMap<>()).put(key, removed);
            Set<Long> ids = written.get(entity.toLowerCase());
            if (ids != null) {
                ids.remove(key);
            }
        }
        return removed != null;
    }

    public synchronized void assignIds(DynamicObject object) {
        if (DynamicObject.toLong(object.getPkValue()) == 0L && !(loading && object.getParent() != null && object.values().get("id") != null)) {
            object.set("id", nextId());
        }
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection)) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    /**
     * A deep copy. References (objects held in a field) are replaced by a copy of the stored record
     * they name when the store holds it, down to the given depth.
     */
    public DynamicObject copy(DynamicObject source, boolean clearIds, int depth) {
        DynamicObject target = new DynamicObject(source.getDataEntityType(), source.getParent());
        for (Map.Entry<String, Object> field : source.values().entrySet()) {
            Object value = field.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = rows instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), target)
                        : new DynamicObjectCollection(rows.getDynamicObjectType(), target);
                boolean clearRowIds = clearIds && !(rows instanceof MulBasedataDynamicObjectCollection);
                for (DynamicObject row : rows) {
                    DynamicObject copiedRow = copy(row, clearRowIds, depth);
                    copiedRow.setParent(target);
                    copied.add(copiedRow);
                }
                value = copied;
            } else if (value instanceof DynamicObject) {
                value = copyReference((DynamicObject) value, depth);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            } else if (value instanceof BigDecimal) {
                value = ((BigDecimal) value).setScale(DECIMAL_SCALE, RoundingMode.HALF_UP);
            }
            target.values().put(field.getKey(), value);
        }
        if (clearIds) {
            target.values().remove("id");
        }
        return target;
    }

    private DynamicObject copyReference(DynamicObject reference, int depth) {
        String entity = reference.getDataEntityType().getName();
        Map<Long, DynamicObject> table = entity == null ? null : tables.get(entity);
        DynamicObject stored = table == null ? null : table.get(DynamicObject.toLong(reference.getPkValue()));
        if (depth <= 0) {
            DynamicObject shallow = new DynamicObject(reference.getDataEntityType());
            DynamicObject from = stored == null ? reference : stored;
            for (Map.Entry<String, Object> field : from.values().entrySet()) {
                if (!(field.getValue() instanceof DynamicObject) && !(field.getValue() instanceof DynamicObjectCollection)) {
                    shallow.values().put(field.getKey(), field.getValue());
                }
            }
            return shallow;
        }
        return copy(stored == null ? reference : stored, false, depth - 1);
    }

    // ---------------------------------------------------------------- paths

    /**
     * Every value at a path "a.b.c" of a record, through references and entry rows. A reference at the
     * end of the path gives its id. A path that meets no value gives an empty list.
     */
    public static List<Object> values(DynamicObject record, String path) {
        List<Object> result = new ArrayList<>();
        collect(record, path.toLowerCase().trim(), result);
        return result;
    }

    private static void collect(DynamicObject object, String path, List<Object> out) {
        if (object == null) {
            return;
        }
        if (object.values().containsKey(path)) {
            addValue(object.values().get(path), out);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            // a reference field set by its id alone ("purlist_id") gives that id
            Object value = object.get(path);
            addValue(value == null && object.values().get(path + "_id") != null ? object.values().get(path + "_id") : value, out);
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = object.values().get(head);
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                collect(row, rest, out);
            }
        } else if (value instanceof DynamicObject) {
            DynamicObject reference = (DynamicObject) value;
            if ("id".equals(rest)) {
                out.add(reference.getPkValue());
            } else {
                collect(resolve(reference), rest, out);
            }
        } else if (value == null && "id".equals(rest) && object.values().get(head + "_id") != null) {
            out.add(object.values().get(head + "_id"));
        } else if (value instanceof Number && "id".equals(rest)) {
            out.add(value);
        } else if (value instanceof Number) {
            // a reference field set by its id: resolved as the platform loads the record it names
            collect(object.referencedById(head), rest, out);
        }
    }

    private static void addValue(Object value, List<Object> out) {
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                Object id = row.values().containsKey("fbasedataid") ? row.get("fbasedataid") : row.getPkValue();
                out.add(id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id);
            }
        } else if (value instanceof DynamicObject) {
            out.add(((DynamicObject) value).getPkValue());
        } else {
            out.add(value);
        }
    }

    /** The stored record a reference names, or the reference itself when the store has none. */
    public static DynamicObject resolve(DynamicObject reference) {
        MemoryStore store = get();
        String entity = reference.getDataEntityType().getName();
        synchronized (store) {
            Map<Long, DynamicObject> table = entity == null ? null : store.tables.get(entity);
            DynamicObject stored = table == null ? null : table.get(DynamicObject.toLong(reference.getPkValue()));
            return stored == null ? reference : stored;
        }
    }

    // ---------------------------------------------------------------- journal

    public synchronized void clearJournal() {
        written.clear();
        deleted.clear();
    }

    /** The run's writes and deletions, as JSON records: {"written": {...}, "deleted": {...}}. */
    public synchronized JSONObject journalToJson() {
        JSONObject writtenJson = new JSONObject(true);
        for (Map.Entry<String, Set<Long>> entry : written.entrySet()) {
            JSONArray records = new JSONArray();
            for (Long id : entry.getValue()) {
                Map<Long, DynamicObject> table = tables.get(entry.getKey());
                DynamicObject record = table != null && table.containsKey(id) ? table.get(id)
                        : entryRecords(entry.getKey()).get(id);
                if (record != null) {
                    records.add(toJson(record));
                }
            }
            if (!records.isEmpty()) {
                writtenJson.put(entry.getKey(), records);
            }
        }
        JSONObject deletedJson = new JSONObject(true);
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : deleted.entrySet()) {
            JSONArray records = new JSONArray();
            for (DynamicObject record : entry.getValue().values()) {
                records.add(toJson(record));
            }
            deletedJson.put(entry.getKey(), records);
        }
        JSONObject journal = new JSONObject(true);
        journal.put("written", writtenJson);
        journal.put("deleted", deletedJson);
        return journal;
    }

    // ---------------------------------------------------------------- JSON

    /**
     * A record as JSON: scalars as values (decimals without trailing zeros), entries as arrays of rows,
     * references as {entity, id, number, name}.
     */
    public static Object toJson(Object value) {
        if (value instanceof BigDecimal) {
            return new BigDecimal(((BigDecimal) value).stripTrailingZeros().toPlainString());
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject(true);
            ((Map<?, ?>) value).forEach((key, item) -> json.put(String.valueOf(key), toJson(item)));
            return json;
        }
        if (value instanceof Collection && !(value instanceof DynamicObjectCollection)) {
            JSONArray items = new JSONArray();
            for (Object item : (Collection<?>) value) {
                items.add(toJson(item));
            }
            return items;
        }
        if (value instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(toJson(row));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            JSONObject json = new JSONObject(true);
            for (Map.Entry<String, Object> field : object.values().entrySet()) {
                Object fieldValue = field.getValue();
                if (fieldValue instanceof DynamicObject && !(fieldValue instanceof DynamicObjectCollection)) {
                    json.put(field.getKey(), referenceToJson((DynamicObject) fieldValue));
                } else {
                    json.put(field.getKey(), toJson(fieldValue));
                }
            }
            return json;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }

    private static JSONObject referenceToJson(DynamicObject reference) {
        JSONObject json = new JSONObject(true);
        json.put("entity", reference.getDataEntityType().getName());
        json.put("id", reference.getPkValue());
        for (String key : new String[] {"number", "name"}) {
            if (reference.values().get(key) != null) {
                json.put(key, toJson(reference.values().get(key)));
            }
        }
        return json;
    }

    /** Loads data in the input format { "entity": [ {record}, ... ], ... } into the store. */
    public synchronized void loadJson(String text) {
        JSONObject data = JSON.parseObject(text, com.alibaba.fastjson.parser.Feature.OrderedField);
        loading = true;
        for (String entity : data.keySet()) {
            Object records = data.get(entity);
            if (!(records instanceof JSONArray)) {
                continue;
            }
            for (Object record : (JSONArray) records) {
                DynamicObject object = fromJson(entity, (JSONObject) record);
                long id = DynamicObject.toLong(object.getPkValue());
                if (id > sequence) {
                    sequence = id;
                }
                save(object);
            }
        }
        loading = false;
        clearJournal();
    }

    public void loadFile(Path file) throws IOException {
        loadJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** A record of the input format as a dynamic object of the entity. */
    public static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject object = new DynamicObject(new MainEntityType(entity));
        fill(object, json);
        return object;
    }

    private static void fill(DynamicObject object, JSONObject json) {
        for (Map.Entry<String, Object> field : json.entrySet()) {
            String key = field.getKey().toLowerCase();
            Object value = field.getValue();
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                boolean references = !array.isEmpty() && array.stream().allMatch(MemoryStore::isReference);
                DynamicObjectCollection rows = references
                        ? new MulBasedataDynamicObjectCollection(new DynamicObjectType(key,
                                object.getDataEntityType().getPath() + "." + key), object)
                        : object.getDynamicObjectCollection(key);
                for (Object item : array) {
                    if (references) {
                        DynamicObject row = rows.addNew();
                        DynamicObject reference = reference((JSONObject) item);
                        row.set("fbasedataid", reference);
                        row.set("fbasedataid_id", reference.getPkValue());
                    } else if (item instanceof JSONObject) {
                        fill(rows.addNew(), (JSONObject) item);
                    }
                }
                object.set(key, rows);
            } else if (value instanceof JSONObject) {
                JSONObject inner = (JSONObject) value;
                if (isReference(inner)) {
                    object.set(key, reference(inner));
                } else {
                    DynamicObject inline = new DynamicObject(new MainEntityType(
                            inner.containsKey("entity") ? inner.getString("entity") : key));
                    fill(inline, inner);
                    inline.values().remove("entity");
                    object.set(key, inline);
                }
            } else {
                object.set(key, scalar(value));
            }
        }
    }

    private static boolean isReference(Object item) {
        return item instanceof JSONObject && ((JSONObject) item).size() == 2
                && ((JSONObject) item).containsKey("entity") && ((JSONObject) item).containsKey("id");
    }

    private static DynamicObject reference(JSONObject json) {
        DynamicObject reference = new DynamicObject(new MainEntityType(json.getString("entity")));
        reference.set("id", json.getLong("id"));
        return reference;
    }

    private static Object scalar(Object value) {
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).setScale(DECIMAL_SCALE, RoundingMode.HALF_UP);
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return DynamicObject.toDate(value);
        }
        return value;
    }

    /** Loads every file under data/ on the classpath, as the platform loads its preset data. */
    private void loadPresetData() {
        try {
            Enumeration<URL> roots = MemoryStore.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                List<Path> files;
                try (Stream<Path> list = Files.list(Paths.get(root.toURI()))) {
                    files = list.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
                }
                for (Path file : files) {
                    loadFile(file);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("preset data could not be loaded", e);
        }
    }

    public static DynamicObjectType typeOf(String entity) {
        return new MainEntityType(entity);
    }
}
