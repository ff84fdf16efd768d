// Stand-in for Realm: one in-memory database shared by every instance, guarded by a reentrant lock.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm INSTANCE = new Realm();
    static final ReentrantLock LOCK = new ReentrantLock();
    // Rows of each model class, in insertion order; read and written only under LOCK.
    private static final Map<Class<?>, List<RealmModel>> TABLES = new HashMap<>();
    // {watched RealmResults or RealmObject, RealmChangeListener}
    static final List<Object[]> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    // Bumped on each write. Results read on the main thread follow mainVersion, which moves on
    // at the main thread's own writes and when the listeners run, so a list never shifts under a
    // layout pass while a background thread writes.
    private static volatile long version, mainVersion;
    // What the outermost open transaction started from, to find changes or roll back.
    private static Map<Class<?>, List<RealmModel>> tablesBefore;
    private static Map<RealmModel, Object[]> valuesBefore;

    // The app's files directory the tables belong to.
    private static File filesDir;

    // The database is kept in the app's files directory: empty for a new one, its tables kept
    // when the same app starts again.
    public static void init(Context context) {
        LOCK.lock();
        try {
            // The tables are static fields held only in memory, so they last only as long as the
            // process, whereas Realm keeps its data in a file on disk.
            if (!context.getFilesDir().equals(filesDir)) {
                TABLES.clear();
            }
            filesDir = context.getFilesDir();
            LISTENERS.clear();
            touched();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * The configuration is ignored here, so name, schema version and encryption key change
     * nothing, unlike Realm, where the default instance opens the file these settings describe.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    /**
     * Every thread gets this same object, whereas Realm gives each thread its own instance,
     * confined to that thread.
     */
    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is released here, while Realm's close gives back the instance's reference and must
     * balance each getDefaultInstance.
     */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public void beginTransaction() {
        LOCK.lock();
        // A nested begin on the same thread only deepens the lock, and the outermost transaction
        // decides the outcome, whereas Realm throws when a write transaction is already open.
        if (LOCK.getHoldCount() == 1) {
            tablesBefore = new HashMap<>();
            valuesBefore = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> table : TABLES.entrySet()) {
                tablesBefore.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmModel row : table.getValue()) {
                    valuesBefore.put(row, values(row));
                }
            }
        }
    }

    public void commitTransaction() {
        endTransaction(false);
    }

    public void cancelTransaction() {
        endTransaction(true);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            endTransaction(true);
            throw e;
        }
        commitTransaction();
    }

    // Stores a copy (the object given stays as it is) or, when a row has the same primary key,
    // overwrites that row; returns the stored object.
    public <E extends RealmModel> E copyToRealm(E object) {
        // Realm's copyToRealm throws when a row with the same primary key exists; this one
        // overwrites that row instead.
        return copyToRealmOrUpdate(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // No open transaction is required here, while Realm throws an IllegalStateException for a
        // write made outside one.
        LOCK.lock();
        try {
            List<RealmModel> table = table(object.getClass());
            if (table.contains(object)) {
                return object;
            }
            E target = null;
            for (Field field : fields(object.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    for (RealmModel row : table) {
                        if (RealmQuery.same(field.get(row), field.get(object))) {
                            target = (E) row;
                        }
                    }
                }
            }
            // A class without a primary key field just gets a new row here, where Realm's
            // copyToRealmOrUpdate throws for such a class.
            if (target == null) {
                target = (E) object.getClass().getDeclaredConstructor().newInstance();
                table.add(target);
            }
            for (Field field : fields(object.getClass())) {
                field.set(target, field.get(object));
            }
            touched();
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            LOCK.unlock();
        }
    }

    static void delete(RealmModel row) {
        // Deleting needs no open transaction here, unlike Realm.
        LOCK.lock();
        try {
            table(row.getClass()).remove(row);
            touched();
        } finally {
            LOCK.unlock();
        }
    }

    // Callers hold LOCK.
    static List<RealmModel> table(Class<?> clazz) {
        List<RealmModel> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    static long visibleVersion() {
        return Looper.myLooper() == Looper.getMainLooper() ? mainVersion : version;
    }

    private static void touched() {
        version++;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mainVersion = version;
        }
    }

    static Object value(Object row, String name) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    return field.get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field not found: " + name);
    }

    private static Object[] values(Object row) {
        List<Field> fields = fields(row.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = fields.get(i).get(row);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    // The model's stored fields: instance fields declared below RealmObject.
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private void endTransaction(boolean rollback) {
        try {
            if (LOCK.getHoldCount() != 1) {
                return;
            }
            if (rollback) {
                for (Map.Entry<RealmModel, Object[]> row : valuesBefore.entrySet()) {
                    List<Field> fields = fields(row.getKey().getClass());
                    for (int i = 0; i < fields.size(); i++) {
                        fields.get(i).set(row.getKey(), row.getValue()[i]);
                    }
                }
                TABLES.clear();
                TABLES.putAll(tablesBefore);
                touched();
            } else {
                notifyChanges();
            }
            tablesBefore = null;
            valuesBefore = null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            LOCK.unlock();
        }
    }

    // Finds the classes and objects the transaction changed and has their listeners called on
    // the main thread.
    @SuppressWarnings("unchecked")
    private static void notifyChanges() {
        Set<Object> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<Class<?>> classes = new HashSet<>(TABLES.keySet());
        classes.addAll(tablesBefore.keySet());
        for (Class<?> clazz : classes) {
            List<RealmModel> before = tablesBefore.containsKey(clazz) ? tablesBefore.get(clazz) : new ArrayList<>();
            List<RealmModel> after = table(clazz);
            if (!before.equals(after)) {
                changed.add(clazz);
            }
            Set<RealmModel> kept = Collections.newSetFromMap(new IdentityHashMap<>());
            kept.addAll(after);
            for (RealmModel row : before) {
                if (!kept.contains(row) || !Arrays.deepEquals(valuesBefore.get(row), values(row))) {
                    changed.add(clazz);
                    changed.add(row);
                }
            }
        }
        if (changed.isEmpty()) {
            return;
        }
        touched();
        long committed = version;
        // Listeners always run on the main thread here, whereas Realm calls each one on the looper
        // thread that added it.
        new Handler(Looper.getMainLooper()).post(() -> {
            mainVersion = Math.max(mainVersion, committed);
            for (Object[] entry : LISTENERS) {
                Object watched = entry[0];
                if (LISTENERS.contains(entry)
                        && changed.contains(watched instanceof RealmResults ? ((RealmResults<?>) watched).query.clazz : watched)) {
                    ((RealmChangeListener<Object>) entry[1]).onChange(watched);
                }
            }
        });
    }
}
