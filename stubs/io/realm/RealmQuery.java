// Stand-in for Realm's io.realm.RealmQuery (in-memory, for running under Robolectric/JVM): conditions on the
// model's Java fields (read by reflection) plus an optional sort and limit, re-run by live RealmResults after each write.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Unlike Realm, a query runs synchronously on the caller's thread, testing Java predicates against
 * a snapshot of the stored objects.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmStore.Model model;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;
    private long limit = Long.MAX_VALUE;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.model = RealmStore.model(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        // Unlike Realm, the value's type is never checked against the field's, so a mismatch
        // matches nothing instead of throwing IllegalArgumentException.
        Field field = model.field(fieldName);
        return where(field, v -> v instanceof Number && value instanceof Number
                ? compare(v, value) == 0 : Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        Field field = model.field(fieldName);
        return where(field, v -> v instanceof Number && compare(v, value) >= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = model.field(fieldName);
        if (value == null) throw new IllegalArgumentException("Non-null 'value' required for contains()");
        boolean sensitive = casing != Case.INSENSITIVE;
        String needle = sensitive ? value : value.toLowerCase(Locale.ROOT);
        return where(field, v -> v instanceof String
                && (sensitive ? (String) v : ((String) v).toLowerCase(Locale.ROOT)).contains(needle));
    }

    private RealmQuery<E> where(Field field, Predicate<Object> test) {
        conditions.add(object -> test.test(RealmStore.get(field, object)));
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        order = by(model.field(fieldName1), sortOrder1).thenComparing(by(model.field(fieldName2), sortOrder2));
        return this;
    }

    /**
     * Unlike Realm, which rejects a limit below 1 with IllegalArgumentException, this stub accepts
     * any value: 0 gives empty results, and a negative value makes run() throw from subList.
     */
    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    private static Comparator<Object> by(Field field, Sort sortOrder) {
        Comparator<Object> ascending = (a, b) -> compare(RealmStore.get(field, a), RealmStore.get(field, b));
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    /** Nulls first, numbers numerically, other values (strings, booleans) by their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            return Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Runs the query against the current contents of the store. */
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object object : realm.store.rows(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) rows.add(clazz.cast(object));
        }
        if (order != null) rows.sort(order);
        return rows.size() > limit ? new ArrayList<>(rows.subList(0, (int) limit)) : rows;
    }

    RealmStore store() {
        return realm.store;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(this);
        realm.store.register(results);
        return results;
    }

    /** Like findAll(): the results are ready at once, and live. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        realm.checkOpen();
        return run().stream().findFirst().orElse(null);
    }
}
