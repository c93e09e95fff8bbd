// Stand-in for Realm's RealmQuery (see Realm.java): fields are matched by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> clazz;
    private Predicate<Object> filter = object -> true;
    private Comparator<Object> comparator;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        filter = filter.and(object -> Objects.equals(value(object, field), value));
        return this;
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        filter = filter.and(object -> {
            String text = (String) value(object, field);
            return text != null && (casing == Case.INSENSITIVE
                    ? text.toLowerCase().contains(value.toLowerCase()) : text.contains(value));
        });
        return this;
    }

    public RealmQuery<E> in(String field, String[] values) {
        filter = filter.and(object -> Arrays.asList(values).contains(value(object, field)));
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Comparator<Object> byField = Comparator.comparing(object -> (Comparable<Object>) value(object, field));
        comparator = sortOrder == Sort.ASCENDING ? byField : byField.reversed();
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object object : realm.tables.getOrDefault(clazz, new ArrayList<>())) {
            if (filter.test(object)) {
                rows.add((E) object);
            }
        }
        if (comparator != null) {
            rows.sort(comparator);
        }
        return rows;
    }

    /**
     * Unlike Realm, which rejects an unknown field when building the query, this stub reads the
     * field per stored object, so a bad name throws only when a non-empty table is read, and
     * dotted link paths fail.
     */
    private static Object value(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }
}
