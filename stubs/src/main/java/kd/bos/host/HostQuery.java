// Stand-in for the Kingdee Cosmic platform (host): reads the ORM store through filters, as load and query do.
// A query gives flat rows keyed by the selected expressions (or their aliases), one row per entry row when
// entry fields are selected; a reference selected without a sub-field gives its id.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class HostQuery {

    private HostQuery() {
    }

    /** The full records of an entity for which every filter holds, in the order asked. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : HostStore.get().loadAll(entity)) {
            if (matches(object, Collections.emptyMap(), filters)) {
                result.add(object);
            }
        }
        sort(result, orderBy, row -> Collections.emptyMap(), row -> row);
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** Flat rows of the selected fields. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String[]> fields = fields(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject object : HostStore.get().loadAll(entity)) {
            for (Map<String, DynamicObject> bound : expand(object, fields)) {
                if (matches(object, bound, filters)) {
                    rows.add(new Object[]{object, bound});
                }
            }
        }
        sort(rows, orderBy, row -> bound(row), row -> (DynamicObject) row[0]);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] row : rows) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject flat = new DynamicObject(rowType);
            for (String[] field : fields) {
                rowType.getOrAddProperty(field[1]);
                flat.getValues().put(field[1], first(values((DynamicObject) row[0], field[0], bound(row))));
            }
            result.add(flat);
        }
        return result;
    }

    /** The selected fields as {expression, key}: "org.id as id", "org.id id" or "org.id". */
    public static List<String[]> fields(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null) {
            return fields;
        }
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            fields.add(new String[]{words[0], words[words.length - 1]});
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> bound(Object[] row) {
        return (Map<String, DynamicObject>) row[1];
    }

    private static boolean matches(DynamicObject object, Map<String, DynamicObject> bound, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> values(object, path, bound))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One binding of entry rows a row of the result: each entry that a selected path runs through. */
    private static List<Map<String, DynamicObject>> expand(DynamicObject object, List<String[]> fields) {
        List<Map<String, DynamicObject>> done = new ArrayList<>();
        List<Map<String, DynamicObject>> todo = new ArrayList<>();
        todo.add(new LinkedHashMap<>());
        while (!todo.isEmpty()) {
            Map<String, DynamicObject> bound = todo.remove(0);
            String open = null;
            for (String[] field : fields) {
                open = unbound(object, field[0], bound);
                if (open != null) {
                    break;
                }
            }
            if (open == null) {
                done.add(bound);
                continue;
            }
            DynamicObjectCollection rows = (DynamicObjectCollection) walkTo(object, open, bound);
            if (rows.isEmpty()) {
                Map<String, DynamicObject> next = new LinkedHashMap<>(bound);
                next.put(open, null);
                todo.add(next);
            }
            for (DynamicObject row : rows) {
                Map<String, DynamicObject> next = new LinkedHashMap<>(bound);
                next.put(open, row);
                todo.add(next);
            }
        }
        return done;
    }

    /** The first entry on a path that has no row bound yet, or null. */
    private static String unbound(DynamicObject object, String path, Map<String, DynamicObject> bound) {
        Object current = object;
        String prefix = "";
        for (String segment : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            prefix = prefix.isEmpty() ? segment : prefix + "." + segment;
            current = ((DynamicObject) current).get(segment);
            if (current instanceof DynamicObjectCollection) {
                if (!bound.containsKey(prefix)) {
                    return prefix;
                }
                current = bound.get(prefix);
            }
        }
        return null;
    }

    private static Object walkTo(DynamicObject object, String path, Map<String, DynamicObject> bound) {
        Object current = object;
        String prefix = "";
        for (String segment : path.split("\\.")) {
            prefix = prefix.isEmpty() ? segment : prefix + "." + segment;
            current = ((DynamicObject) current).get(segment);
            if (current instanceof DynamicObjectCollection && bound.containsKey(prefix) && !prefix.equals(path)) {
                current = bound.get(prefix);
            }
        }
        return current;
    }

    /**
     * The values a path takes on a record: entries that are bound give their bound row, others each of their
     * rows; a reference or entry row at the end gives its id.
     */
    public static List<Object> values(DynamicObject object, String path, Map<String, DynamicObject> bound) {
        List<Object> out = new ArrayList<>();
        walk(object, path.split("\\."), 0, "", bound, out);
        return out;
    }

    private static void walk(Object current, String[] segments, int i, String prefix, Map<String, DynamicObject> bound, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            List<DynamicObject> rows = bound.containsKey(prefix)
                    ? Collections.singletonList(bound.get(prefix)) : (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                walk(row, segments, i, prefix + "#", bound, out);
            }
            return;
        }
        if (i == segments.length) {
            out.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        String base = prefix.endsWith("#") ? prefix.substring(0, prefix.length() - 1) : prefix;
        String next = base.isEmpty() ? segments[i] : base + "." + segments[i];
        walk(((DynamicObject) current).get(segments[i]), segments, i + 1, next, bound, out);
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static <T> void sort(List<T> rows, String orderBy, java.util.function.Function<T, Map<String, DynamicObject>> binding,
                                 java.util.function.Function<T, DynamicObject> record) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<T> one = (a, b) -> compare(first(values(record.apply(a), words[0], binding.apply(a))),
                    first(values(record.apply(b), words[0], binding.apply(b))));
            one = desc ? one.reversed() : one;
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        rows.sort(comparator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }
}
