// Replacement for Realm's RealmQuery: conditions on fields or link paths ("recentMessages.sipURL"),
// joined by and (the default) or or(), with an optional sort. A field the class lacks fails at once.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    interface Condition {
        boolean test(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    // any group may match; within a group every condition must
    private final List<List<Condition>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && v.toString().contains(value));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).compareTo(value) <= 0);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort order) {
        path(fieldName);
        sortField = fieldName;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return rows().size();
    }

    RealmQuery<E> sorted(String fieldName, Sort order) {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz);
        copy.groups.clear();
        copy.groups.addAll(groups);
        return copy.sort(fieldName, order);
    }

    Realm realm() {
        return realm;
    }

    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : realm.table(clazz)) {
            if (matches(row)) {
                rows.add((E) row);
            }
        }
        if (sortField != null) {
            final List<Field> path = path(sortField);
            Comparator<E> order = (a, b) -> compare(value(path, a), value(path, b));
            Collections.sort(rows, sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return rows;
    }

    private boolean matches(RealmObject row) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                all &= condition.test(row);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Conditions never check the field's type, so a value of another type fails to match (or
     * matches, for notEqualTo), unlike Realm, which rejects a field of the wrong type.
     */
    private RealmQuery<E> add(String fieldName, Condition condition) {
        final List<Field> path = path(fieldName);
        groups.get(groups.size() - 1).add(row -> {
            Object value = value(path, row);
            return value != NO_LINK && condition.test(value);
        });
        return this;
    }

    private static final Object NO_LINK = new Object();

    private static Object value(List<Field> path, Object row) {
        Object value = row;
        for (Field field : path) {
            if (value == null) {
                return NO_LINK;
            }
            value = Realm.read(field, value);
        }
        return value;
    }

    private List<Field> path(String fieldName) {
        List<Field> path = new ArrayList<>();
        Class<?> type = clazz;
        for (String name : fieldName.split("\\.")) {
            Field field = Realm.field(type, name);
            path.add(field);
            type = field.getType();
        }
        return path;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == NO_LINK) a = null;
        if (b == NO_LINK) b = null;
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return ((Comparable) a).compareTo(b);
    }
}
