// Stand-in for Realm: a query over one model class, or over earlier results, read by field name.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    final Class<E> clazz;
    private final RealmResults<E> parent;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;
    private String distinctField;

    RealmQuery(Class<E> clazz, RealmResults<E> parent) {
        this.clazz = clazz;
        this.parent = parent;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return condition(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return condition(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, v -> same(v, value));
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return condition(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase().contains(value.toLowerCase())
                : v.toString().contains(value)));
    }

    public RealmQuery<E> in(String field, String[] values) {
        return condition(field, v -> Arrays.asList(values).contains(v));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        sortField = field;
        sortOrder = order;
        return findAll();
    }

    // One row for each value of the field: the first one in the current order.
    public RealmResults<E> distinct(String field) {
        distinctField = field;
        return findAll();
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    // The largest value of the field, or null when there are no rows.
    @SuppressWarnings("unchecked")
    public Number max(String field) {
        Number max = null;
        for (E row : evaluate()) {
            Object v = Realm.value(row, field);
            if (v != null && (max == null || ((Comparable<Object>) v).compareTo(max) > 0)) {
                max = (Number) v;
            }
        }
        return max;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    /**
     * Field names are checked only when the query runs, through Realm.value, whereas Realm rejects
     * an unknown field as soon as the condition is added.
     */
    private RealmQuery<E> condition(String field, Predicate<Object> test) {
        conditions.add(row -> test.test(Realm.value(row, field)));
        return this;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows;
        Realm.LOCK.lock();
        try {
            rows = new ArrayList<>(parent == null ? (List<E>) Realm.table(clazz) : parent.rows());
        } finally {
            Realm.LOCK.unlock();
        }
        for (Predicate<Object> condition : conditions) {
            rows.removeIf(row -> !condition.test(row));
        }
        if (sortField != null) {
            Comparator<Object> order = Comparator.nullsFirst((a, b) -> ((Comparable<Object>) a).compareTo(b));
            Collections.sort(rows, (a, b) -> order.compare(Realm.value(a, sortField), Realm.value(b, sortField)));
            if (sortOrder == Sort.DESCENDING) {
                Collections.reverse(rows);
            }
        }
        if (distinctField != null) {
            Set<Object> seen = new HashSet<>();
            rows.removeIf(row -> !seen.add(Realm.value(row, distinctField)));
        }
        return rows;
    }
}
