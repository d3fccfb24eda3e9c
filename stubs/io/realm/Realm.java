package io.realm;

import android.content.Context;

import io.realm.internal.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Realm's database, Realm. One store per file lives for
 * the process; a handle is a cheap view on it. The store keeps the very objects copied in and
 * saves them on each commit to <files dir>/default.realm, a UTF-8 JSON file:
 * <pre>
 * {"version": 22,
 *  "schema": {"Task": {"fields": {"id": "STRING?", "isCompleted": "BOOLEAN", "updated": "DATE?",
 *                                 "list": "OBJECT:TaskList?", "checklist": "LIST:TaskCheckItem"},
 *                      "primaryKey": "id"}},
 *  "rows": [{"class": "xyz.obmedor.model.Timer", "key": 0,
 *            "fields": {"title": "a1", "running": false, "startedAt": 1500000000000,
 *                       "project": 1, "events": [2, 3], "pausedAt": null}}]}
 * </pre>
 * "class" is a model's Java class name, or a plain name (no Java class) whose field types are in
 * "schema": INTEGER, BOOLEAN, STRING, DATE, OBJECT:Class, LIST:Class, "?" when nullable. Dates are
 * millis, links are row keys, lists are arrays of row keys. A migration sees a model class under
 * its simple name ("Timer"), with the model class's fields; its rows become objects again after it.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    static RealmConfiguration defaultConfiguration;
    static final Map<String, Store> stores = new HashMap<>();

    final Store store;
    private boolean transaction;

    Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        Realm.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
        return new Realm(Store.open(defaultConfiguration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(this, cls, () -> store.rows(cls));
    }

    public void beginTransaction() {
        if (transaction) throw new IllegalStateException("Already in a transaction");
        transaction = true;
    }

    public void commitTransaction() {
        end();
        List<OrderedRealmCollectionImpl<?>> live;
        synchronized (store) {
            store.save();
            live = new ArrayList<>(store.live);
        }
        // Listeners run at once on the committing thread, before this method returns; Realm
        // delivers change notifications later, through the looper of each listening thread.
        for (OrderedRealmCollectionImpl<?> results : live) {
            results.refresh();
        }
    }

    /**
     * Nothing is rolled back: edits already made to stored objects stay, and the next commit saves
     * them, whereas Realm discards the changes of a cancelled transaction.
     */
    public void cancelTransaction() {
        end();
    }

    private void end() {
        if (!transaction) throw new IllegalStateException("Not in a transaction");
        transaction = false;
    }

    public void executeTransaction(Transaction work) {
        beginTransaction();
        try {
            work.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * The object itself becomes the stored row, with no managed copy, and no open transaction is
     * required; Realm returns a managed copy, leaves the argument unmanaged, and throws outside a
     * write transaction.
     */
    public <E extends RealmModel> E copyToRealm(E obj) {
        synchronized (store) {
            store.put(obj, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
        return obj;
    }

    /**
     * Nothing is matched by primary key: an object whose key is already stored is added as another
     * row, while Realm updates the existing one.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E obj) {
        return copyToRealm(obj);
    }

    /**
     * Only the change listeners of this handle are dropped and the handle stays usable, whereas
     * Realm invalidates a closed instance and throws on later use.
     */
    public void close() {
        synchronized (store) {
            store.live.removeIf(results -> results.query.realm == this);
        }
    }

    void listen(OrderedRealmCollectionImpl<?> results) {
        synchronized (store) {
            store.live.add(results);
        }
    }

    static void delete(Object obj) {
        List<Store> all;
        synchronized (stores) {
            all = new ArrayList<>(stores.values());
        }
        for (Store store : all) {
            synchronized (store) {
                store.delete(obj);
            }
        }
    }

    static Class<?> javaClass(String name) {
        try {
            Class<?> cls = Class.forName(name, false, Realm.class.getClassLoader());
            return RealmModel.class.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static final class Store {
        final File file;
        final long version;
        final List<Object> rows = new ArrayList<>();
        private final Set<Object> ids = Collections.newSetFromMap(new IdentityHashMap<>());
        private final RealmSchema schema = new RealmSchema(new ArrayList<>());
        final List<OrderedRealmCollectionImpl<?>> live = new ArrayList<>();

        static Store open(RealmConfiguration config) {
            File file = new File(context.getFilesDir(), "default.realm");
            synchronized (stores) {
                // Every configuration maps to the same file, and the first configuration opened
                // stays in force; Realm throws when a second, different configuration opens a file
                // already in use.
                return stores.computeIfAbsent(file.getPath(), path -> new Store(file, config));
            }
        }

        private Store(File file, RealmConfiguration config) {
            this.file = file;
            this.version = config.schemaVersion;
            try {
                if (file.exists()) {
                    load(config);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot open " + file + ": " + e, e);
            }
            save();
        }

        synchronized <E> List<E> rows(Class<E> cls) {
            List<E> found = new ArrayList<>();
            for (Object row : rows) {
                if (cls.isInstance(row)) found.add(cls.cast(row));
            }
            return found;
        }

        /** Stores obj and what it links to; null lists become empty lists. */
        void put(Object obj, Set<Object> seen) {
            if (obj == null || !seen.add(obj)) return;
            if (ids.add(obj)) rows.add(obj);
            Table t = Table.forClass(obj.getClass());
            for (long i = 0; i < t.getColumnCount(); i++) {
                Object value = t.getValue(obj, i);
                if (t.getColumnType(i) == RealmFieldType.OBJECT) {
                    put(value, seen);
                } else if (t.getColumnType(i) == RealmFieldType.LIST && value == null) {
                    t.setValue(obj, i, new RealmList<>());
                } else if (t.getColumnType(i) == RealmFieldType.LIST) {
                    for (Object item : (List<?>) value) put(item, seen);
                }
            }
        }

        void delete(Object obj) {
            if (!ids.remove(obj)) return;
            rows.removeIf(row -> row == obj);
            for (Object row : rows) {
                if (row instanceof DynamicRealmObject) continue;
                Table t = Table.forClass(row.getClass());
                for (long i = 0; i < t.getColumnCount(); i++) {
                    if (t.getColumnType(i) == RealmFieldType.LIST && t.getValue(row, i) != null) {
                        ((List<?>) t.getValue(row, i)).removeIf(item -> item == obj);
                    }
                }
            }
        }

        private void load(RealmConfiguration config) throws Exception {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject classes = json.optJSONObject("schema");
            for (Iterator<String> it = classes == null ? Collections.emptyIterator() : classes.keys(); it.hasNext(); ) {
                String name = it.next();
                RealmObjectSchema cs = schema.create(name);
                JSONObject fields = classes.getJSONObject(name).getJSONObject("fields");
                for (Iterator<String> f = fields.keys(); f.hasNext(); ) {
                    String field = f.next();
                    String spec = fields.getString(field);
                    String[] parts = spec.replace("?", "").split(":");
                    cs.types.put(field, RealmFieldType.valueOf(parts[0]));
                    if (parts.length > 1) cs.links.put(field, parts[1]);
                    if (spec.endsWith("?")) cs.nullable.add(field);
                }
                cs.primaryKey = classes.getJSONObject(name).optString("primaryKey", null);
            }
            JSONArray array = json.getJSONArray("rows");
            Map<Long, DynamicRealmObject> keys = new HashMap<>();
            Map<String, Class<?>> models = new HashMap<>();
            List<DynamicRealmObject> dynamic = schema.rows;
            for (int i = 0; i < array.length(); i++) {
                String name = array.getJSONObject(i).getString("class");
                RealmObjectSchema cs = schema.get(name);
                if (cs == null) {
                    if (javaClass(name) == null) throw new IllegalStateException("Unknown class " + name);
                    cs = model(javaClass(name), models);
                }
                DynamicRealmObject row = new DynamicRealmObject(cs);
                dynamic.add(row);
                keys.put(array.getJSONObject(i).getLong("key"), row);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject fields = array.getJSONObject(i).getJSONObject("fields");
                DynamicRealmObject row = dynamic.get(i);
                for (Map.Entry<String, RealmFieldType> e : row.schema.types.entrySet()) {
                    if (fields.has(e.getKey())) {
                        row.values.put(e.getKey(), decode(fields.get(e.getKey()), e.getValue(), keys));
                    }
                }
            }
            long old = json.getLong("version");
            // A stored version above the configured one still opens here; Realm refuses a
            // configured schema version lower than the file's.
            if (old < config.schemaVersion && config.migration != null) {
                config.migration.migrate(new DynamicRealm(schema), old, config.schemaVersion);
            }
            toObjects(dynamic, models);
            schema.classes.keySet().removeIf(models::containsKey);
        }

        /**
         * The schema of a model class and of the model classes it links to, each named by its
         * simple name, as Realm names it in a migration; its fields are the class's fields.
         */
        private RealmObjectSchema model(Class<?> cls, Map<String, Class<?>> models) {
            String name = cls.getSimpleName();
            if (models.put(name, cls) != null) return schema.get(name);
            RealmObjectSchema cs = schema.create(name);
            Table t = Table.forClass(cls);
            for (long c = 0; c < t.getColumnCount(); c++) {
                cs.types.put(t.getColumnName(c), t.getColumnType(c));
                if (t.getColumnType(c) == RealmFieldType.OBJECT || t.getColumnType(c) == RealmFieldType.LIST) {
                    cs.links.put(t.getColumnName(c), model(javaClass(t.getLinkTarget(c).getClassName()), models).name);
                }
            }
            return cs;
        }

        /** Rows of model classes become objects again; the others stay dynamic rows. */
        private void toObjects(List<DynamicRealmObject> dynamic, Map<String, Class<?>> models) throws ReflectiveOperationException {
            Map<DynamicRealmObject, Object> made = new IdentityHashMap<>();
            for (DynamicRealmObject row : dynamic) {
                Class<?> cls = models.get(row.schema.name);
                Object obj = row;
                if (cls != null) {
                    Constructor<?> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    obj = constructor.newInstance();
                    made.put(row, obj);
                }
                rows.add(obj);
                ids.add(obj);
            }
            for (Map.Entry<DynamicRealmObject, Object> e : made.entrySet()) {
                Table t = Table.forClass(e.getValue().getClass());
                for (long i = 0; i < t.getColumnCount(); i++) {
                    if (!e.getKey().values.containsKey(t.getColumnName(i))) continue;
                    Object value = e.getKey().values.get(t.getColumnName(i));
                    if (t.getColumnType(i) == RealmFieldType.OBJECT) {
                        value = made.get(value);
                    } else if (t.getColumnType(i) == RealmFieldType.LIST && value != null) {
                        RealmList<Object> list = new RealmList<>();
                        for (Object item : (List<?>) value) {
                            if (made.get(item) != null) list.add(made.get(item));
                        }
                        value = list;
                    }
                    t.setValue(e.getValue(), i, value);
                }
            }
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object obj : made.values()) put(obj, seen);
        }

        private static Object decode(Object value, RealmFieldType type, Map<Long, DynamicRealmObject> keys) throws JSONException {
            if (value == JSONObject.NULL) return null;
            switch (type) {
                case INTEGER: return ((Number) value).longValue();
                case DATE: return new Date(((Number) value).longValue());
                case OBJECT: return keys.get(((Number) value).longValue());
                case LIST:
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(keys.get(((JSONArray) value).getLong(i)));
                    return list;
                default: return value;
            }
        }

        private static Object encode(Object value, RealmFieldType type, Map<Object, Integer> keys) {
            if (value == null) return JSONObject.NULL;
            switch (type) {
                case DATE: return ((Date) value).getTime();
                case OBJECT: return keys.containsKey(value) ? keys.get(value) : JSONObject.NULL;
                case LIST:
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        if (keys.containsKey(item)) array.put(keys.get(item));
                    }
                    return array;
                default: return value;
            }
        }

        synchronized void save() {
            try {
                Map<Object, Integer> keys = new IdentityHashMap<>();
                for (Object row : rows) keys.put(row, keys.size());
                JSONArray array = new JSONArray();
                for (Object row : rows) {
                    JSONObject fields = new JSONObject();
                    String name;
                    if (row instanceof DynamicRealmObject) {
                        DynamicRealmObject d = (DynamicRealmObject) row;
                        name = d.schema.name;
                        for (Map.Entry<String, RealmFieldType> e : d.schema.types.entrySet()) {
                            fields.put(e.getKey(), encode(d.values.get(e.getKey()), e.getValue(), keys));
                        }
                    } else {
                        Table t = Table.forClass(row.getClass());
                        name = t.getClassName();
                        for (long i = 0; i < t.getColumnCount(); i++) fields.put(t.getColumnName(i), encode(t.getValue(row, i), t.getColumnType(i), keys));
                    }
                    array.put(new JSONObject().put("class", name).put("key", keys.get(row)).put("fields", fields));
                }
                JSONObject classes = new JSONObject();
                for (RealmObjectSchema cs : schema.classes.values()) {
                    JSONObject fields = new JSONObject();
                    for (Map.Entry<String, RealmFieldType> e : cs.types.entrySet()) {
                        String link = cs.links.get(e.getKey());
                        fields.put(e.getKey(), e.getValue().name() + (link == null ? "" : ":" + link)
                                + (cs.nullable.contains(e.getKey()) ? "?" : ""));
                    }
                    classes.put(cs.name, new JSONObject().put("fields", fields).putOpt("primaryKey", cs.primaryKey));
                }
                String text = new JSONObject().put("version", version).put("schema", classes).put("rows", array).toString();
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot save " + file + ": " + e, e);
            }
        }
    }
}
