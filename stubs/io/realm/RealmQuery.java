// Stand-in for Realm's io.realm.RealmQuery: filters and sorts a snapshot of the store by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over one class. Conditions combine left to right: each is AND-ed with the result so
 * far, or OR-ed when or() was called just before it. Fields are read by declared name.
 */
public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<Boolean> orFlags = new ArrayList<>();
    private boolean nextIsOr;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * A numeric field of any type matches by its long value, so a double 3.7 equals 3. Realm
     * instead rejects equalTo with an Integer on a field that is not an integer type.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, fieldValue -> sameValue(fieldValue, value));
    }

    /**
     * A field that is not a String simply fails to match here, where Realm rejects the type
     * mismatch.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    /** A null field never matches; INSENSITIVE compares lower-cased text. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // Non-string fields are matched through toString, and INSENSITIVE lower-cases all of
        // Unicode. Realm takes only string fields and folds case for Latin-1 letters only.
        return add(fieldName, fieldValue -> {
            if (fieldValue == null || value == null) {
                return false;
            }
            String text = fieldValue.toString();
            if (casing == Case.INSENSITIVE) {
                return text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return text.contains(value);
        });
    }

    public RealmQuery<E> or() {
        nextIsOr = true;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matching());
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    /** Stable sort on the field's Comparable value; nulls come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<E> comparator = (a, b) -> {
            Comparable x = (Comparable) read(field, a);
            Comparable y = (Comparable) read(field, b);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return x.compareTo(y);
        };
        List<E> list = matching();
        Collections.sort(list, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(list);
    }

    /** The first match in store order, or null. */
    public E findFirst() {
        List<E> list = matching();
        return list.isEmpty() ? null : list.get(0);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = field(fieldName);
        conditions.add(object -> test.test(read(field, object)));
        orFlags.add(nextIsOr);
        nextIsOr = false;
        return this;
    }

    private List<E> matching() {
        List<E> result = new ArrayList<>();
        for (E object : Realm.snapshot(clazz)) {
            boolean match = true;
            for (int i = 0; i < conditions.size(); i++) {
                boolean hit = conditions.get(i).test(object);
                if (i == 0) {
                    match = hit;
                } else if (orFlags.get(i)) {
                    match = match || hit;
                } else {
                    match = match && hit;
                }
            }
            if (match) {
                result.add(object);
            }
        }
        return result;
    }

    private static boolean sameValue(Object fieldValue, Integer value) {
        if (fieldValue instanceof Number && value != null) {
            return ((Number) fieldValue).longValue() == value.longValue();
        }
        return Objects.equals(fieldValue, value);
    }

    private Field field(String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
