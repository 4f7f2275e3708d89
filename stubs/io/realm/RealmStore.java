// Stand-in for the database file behind Realm's io.realm classes (in-memory, for running under Robolectric/JVM):
// one store per Realm file path, kept for the JVM's lifetime, holding the app's model instances per class
// and the live RealmResults it re-evaluates after each commit. Plain Java (no Android).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Realm, which delivers change notifications later through the looper of each Realm's
 * thread, every write here re-runs all live results at once on the writing thread, and a commit
 * calls their asFlowable() subscribers on that thread too. One store is shared by every Realm
 * opened on the same path.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final List<WeakReference<RealmResults<?>>> live = new ArrayList<>();
    /** Results with asFlowable() subscribers, held strongly while subscribed. */
    private final Set<RealmResults<?>> watched = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean inTransaction;

    static synchronized RealmStore forPath(String path) {
        return STORES.computeIfAbsent(path, p -> new RealmStore());
    }

    /**
     * Unlike Realm, where beginTransaction() on another thread waits until the write lock is free,
     * the flag is shared by every Realm and thread using this path, so a second thread's begin
     * throws IllegalStateException instead of blocking.
     */
    synchronized void begin() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    /** Ends the transaction (no rollback if it failed), then refreshes and notifies every live result. */
    void commit() {
        synchronized (this) {
            inTransaction = false;
        }
        changed();
    }

    /** After a write: results re-run at once; outside a transaction it is a commit (links stored, subscribers told). */
    private void changed() {
        List<RealmResults<?>> results = new ArrayList<>();
        boolean commit;
        synchronized (this) {
            commit = !inTransaction;
            if (commit) {
                // Like Realm copying objects linked to managed ones: store whatever managed objects now reference.
                Map<Object, Object> seen = new IdentityHashMap<>();
                for (Class<?> type : new ArrayList<>(tables.keySet())) {
                    if (model(type).links.isEmpty()) continue;
                    for (Object object : new ArrayList<>(tables.get(type))) manage(object, seen);
                }
            }
            for (Iterator<WeakReference<RealmResults<?>>> it = live.iterator(); it.hasNext(); ) {
                RealmResults<?> r = it.next().get();
                if (r == null) it.remove();
                else results.add(r);
            }
        }
        for (RealmResults<?> r : results) r.refresh(commit);
    }

    synchronized void register(RealmResults<?> results) {
        live.add(new WeakReference<>(results));
    }

    synchronized void watch(RealmResults<?> results, boolean subscribed) {
        if (subscribed) watched.add(results); else watched.remove(results);
    }

    /** A snapshot of the objects stored for exactly that class, in insertion order. */
    synchronized List<Object> rows(Class<?> type) {
        List<Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    /** Stores the object (and what it links to); returns the managed object, an existing one if the key matched. */
    Object put(Object object) {
        Object managed;
        synchronized (this) {
            managed = manage(object, new IdentityHashMap<>());
        }
        changed();
        return managed;
    }

    void delete(Collection<?> objects) {
        synchronized (this) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object object : objects) {
                if (object instanceof RealmObject && ((RealmObject) object).realmDeleted) continue;
                if (object != null && owns(object)) gone.add(object);
            }
            for (List<Object> table : tables.values()) table.removeIf(gone::contains);
            for (Object object : gone) {
                if (object instanceof RealmObject) ((RealmObject) object).realmDeleted = true;
            }
            // Like Realm: links to deleted objects become null, lists drop them.
            for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
                for (Field field : model(entry.getKey()).links) {
                    for (Object object : entry.getValue()) {
                        Object value = get(field, object);
                        if (value instanceof RealmList) ((RealmList<?>) value).removeIf(gone::contains);
                        else if (value != null && gone.contains(value)) set(field, object, null);
                    }
                }
            }
        }
        changed();
    }

    private boolean owns(Object object) {
        if (object instanceof RealmObject) {
            RealmObject r = (RealmObject) object;
            if (r.realmStore != this) return false;
            if (r.realmDeleted) throw new IllegalArgumentException("The object was deleted from Realm and is no longer valid.");
            return true;
        }
        List<Object> table = tables.get(object.getClass());
        return table != null && table.stream().anyMatch(row -> row == object);
    }

    private Object manage(Object object, Map<Object, Object> seen) {
        if (object == null) return null;
        Object done = seen.get(object);
        if (done != null) return done;
        Object target = object;
        if (!owns(object)) {
            Model model = model(object.getClass());
            List<Object> table = tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            Object existing = null;
            if (model.primaryKey != null) {
                Object key = get(model.primaryKey, object);
                for (Object row : table) {
                    if (Objects.equals(get(model.primaryKey, row), key)) {
                        existing = row;
                        break;
                    }
                }
            }
            if (existing != null) {
                copyInto(object, existing, model);
                target = existing;
            } else {
                table.add(object);
                if (object instanceof RealmObject) ((RealmObject) object).realmStore = this;
            }
        }
        seen.put(object, target);
        for (Field field : model(target.getClass()).links) {
            Object value = get(field, target);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) value;
                if (list == null) {
                    list = new RealmList<>(); // a managed object's list is never null
                    set(field, target, list);
                }
                for (int i = 0; i < list.size(); i++) list.set(i, manage(list.get(i), seen));
                list.attach(this, target);
            } else if (value != null) {
                set(field, target, manage(value, seen));
            }
        }
        return target;
    }

    /** Updates an existing managed object from another with the same key; its managed lists keep their identity. */
    @SuppressWarnings("unchecked")
    private static void copyInto(Object source, Object target, Model model) {
        for (Field field : model.fields) {
            Object value = get(field, source);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = (RealmList<Object>) get(field, target);
                if (list == null || !list.isManaged() || list == value) {
                    list = new RealmList<>();
                    set(field, target, list);
                } else {
                    list.clear();
                }
                if (value != null) list.addAll((Collection<Object>) value);
            } else {
                set(field, target, value);
            }
        }
    }

    /** An unmanaged deep copy: new instances, RealmList fields copied into new unmanaged lists. */
    static Object detach(Object object, Map<Object, Object> seen) {
        if (object == null) return null;
        Object done = seen.get(object);
        if (done != null) return done;
        Model model = model(object.getClass());
        Object copy = model.newInstance();
        seen.put(object, copy);
        for (Field field : model.fields) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) list.add(detach(element, seen));
                value = list;
            } else if (value instanceof RealmModel) {
                value = detach(value, seen);
            }
            set(field, copy, value);
        }
        return copy;
    }

    static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, Model::new);
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) { // cannot happen: fields are made accessible
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A model class's persisted fields: its and its superclasses' (below RealmObject) non-static, non-transient fields. */
    static final class Model {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        /** Fields holding a RealmModel or a RealmList. */
        final List<Field> links = new ArrayList<>();
        Field primaryKey;

        Model(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    fields.add(field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field;
                    if (RealmList.class.isAssignableFrom(field.getType())
                            || RealmModel.class.isAssignableFrom(field.getType())) {
                        links.add(field);
                    }
                }
            }
        }

        Field field(String name) {
            for (Field field : fields) {
                if (field.getName().equals(name)) return field;
            }
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
        }

        Object newInstance() {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
            }
        }
    }
}
