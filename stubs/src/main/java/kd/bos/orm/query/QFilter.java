// Stand-in for the Kingdee Cosmic platform (host): an ORM filter, evaluated by the host against the records it
// holds. `and`/`or` chain nested filters with SQL's precedence (AND before OR); `toString` gives back an
// expression that `QFilter.of` (and DataSet.filter) reads.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String GROUP = "group";

    private String property;
    private final String cp;
    private final Object value;
    /** The filters chained on this one, each with "AND" or "OR". */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    private static QFilter group(QFilter inner) {
        return new QFilter(null, GROUP, inner);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    /** A filter from an expression such as "1 = 1" or "number = ? and enable in (?, ?)". */
    public static QFilter of(String expression, Object... params) {
        return new Parser(expression, params).parse();
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    /** Renames the property the filter tests (the host's list filters are rewritten this way). */
    public void __setProperty(String property) {
        this.property = property;
    }

    /** A filter chained on another with "AND" or "OR". */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /** The filters chained on this one (deep: theirs too). */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> list = new ArrayList<>();
        for (Object[] nest : nests) {
            list.add(new QFilterNest((String) nest[0], (QFilter) nest[1]));
            if (deep) {
                list.addAll(((QFilter) nest[1]).getNests(true));
            }
        }
        return list;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the filter holds, given the values a property path takes (several when it runs through entry rows). */
    public boolean test(Function<String, List<Object>> values) {
        // The platform turns a filter into SQL; this stub tests it here, with AND before OR: "a
        // AND b OR c" holds as "(a AND b) OR c". group holds the current run of ANDs, result the
        // runs before it.
        boolean result = false;
        boolean group = testSelf(values);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(values);
            if ("AND".equals(nest[0])) {
                group = group && next;
            } else {
                result = result || group;
                group = next;
            }
        }
        return result || group;
    }

    private boolean testSelf(Function<String, List<Object>> values) {
        if (GROUP.equals(cp)) {
            return ((QFilter) value).test(values);
        }
        List<Object> candidates = isLiteral(property)
                ? Collections.singletonList(new BigDecimal(property)) : values.apply(property);
        if (candidates == null || candidates.isEmpty()) {
            candidates = Collections.singletonList(null);
        }
        for (Object candidate : candidates) {
            if (holds(candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean holds(Object left) {
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
            case "<>":
                return !same(left, value);
            case ">":
                return order(left, value) > 0;
            case ">=":
                return order(left, value) >= 0 && order(left, value) != Integer.MIN_VALUE;
            case "<":
                return order(left, value) < 0 && order(left, value) != Integer.MIN_VALUE;
            case "<=":
                return order(left, value) <= 0 && order(left, value) != Integer.MIN_VALUE;
            case "in":
                return contains(value, left);
            case "not in":
                return !contains(value, left);
            case "like":
                return left != null && like(left.toString(), String.valueOf(value));
            case "not like":
                return left == null || !like(left.toString(), String.valueOf(value));
            case "is null":
                return empty(left);
            case "is not null":
                return !empty(left);
            default:
                throw new IllegalArgumentException("QFilter: unknown compare type " + cp);
        }
    }

    private static boolean isLiteral(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().trim().isEmpty()
                || value instanceof Number && new BigDecimal(value.toString()).signum() == 0;
    }

    private static boolean contains(Object values, Object left) {
        Collection<?> all;
        if (values instanceof Collection) {
            all = (Collection<?>) values;
        } else if (values instanceof Object[]) {
            all = Arrays.asList((Object[]) values);
        } else if (values != null && values.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(values); i++) {
                list.add(java.lang.reflect.Array.get(values, i));
            }
            all = list;
        } else {
            all = Collections.singletonList(values);
        }
        for (Object one : all) {
            if (same(left, one)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Equality as the database sees it: numbers by value, empty as empty, dates by time. */
    static boolean same(Object left, Object right) {
        if (left == null || right == null) {
            return empty(left) && empty(right);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return bool(left) == bool(right);
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal a = number(left);
            BigDecimal b = number(right);
            return a != null && b != null ? a.compareTo(b) == 0 : left.toString().equals(right.toString());
        }
        if (left instanceof Date || right instanceof Date) {
            Date a = date(left);
            Date b = date(right);
            return a != null && b != null && a.getTime() == b.getTime();
        }
        return left.toString().equals(right.toString());
    }

    /** The order of two values; Integer.MIN_VALUE when they cannot be ordered (a null). */
    static int order(Object left, Object right) {
        if (left == null || right == null) {
            return Integer.MIN_VALUE;
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal a = number(left);
            BigDecimal b = number(right);
            if (a != null && b != null) {
                return a.compareTo(b);
            }
        }
        if (left instanceof Date || right instanceof Date) {
            Date a = date(left);
            Date b = date(right);
            return a == null || b == null ? Integer.MIN_VALUE : a.compareTo(b);
        }
        return Integer.signum(left.toString().compareTo(right.toString()));
    }

    private static boolean bool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || isLiteral(value.toString().trim())) {
            return new BigDecimal(value.toString().trim());
        }
        return null;
    }

    private static Date date(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // a date field set with a time in milliseconds, as the scheduler's times are
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (GROUP.equals(cp)) {
            text.append('(').append(value).append(')');
        } else if (cp.startsWith("is ")) {
            text.append(property).append(' ').append(cp);
        } else {
            text.append(property).append(' ').append(cp).append(' ').append(literal(value));
        }
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }

    private static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> all = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            StringBuilder text = new StringBuilder("(");
            for (Object one : all) {
                text.append(text.length() > 1 ? "," : "").append(literal(one));
            }
            return text.append(')').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** Reads the expressions of `of` and of `toString`. */
    private static final class Parser {
        private final String text;
        private final Object[] params;
        private int pos;
        private int param;

        Parser(String text, Object[] params) {
            this.text = text;
            this.params = params == null ? new Object[0] : params;
        }

        QFilter parse() {
            QFilter filter = expression();
            skip();
            if (pos < text.length()) {
                throw new IllegalArgumentException("QFilter: cannot read '" + text + "' at " + pos);
            }
            return filter;
        }

        private QFilter expression() {
            QFilter result = group(factor());
            while (true) {
                if (word("and")) {
                    result.and(group(factor()));
                } else if (word("or")) {
                    result.or(group(factor()));
                } else {
                    return result;
                }
            }
        }

        private QFilter factor() {
            skip();
            if (peek() == '(') {
                pos++;
                QFilter inner = expression();
                expect(')');
                return inner;
            }
            String left = token();
            if (word("is")) {
                boolean not = word("not");
                if (!word("null")) {
                    throw new IllegalArgumentException("QFilter: 'is' without 'null' in " + text);
                }
                return new QFilter(left, not ? "is not null" : "is null", null);
            }
            String op;
            if (word("not")) {
                op = word("in") ? "not in" : word("like") ? "not like" : null;
            } else if (word("in")) {
                op = "in";
            } else if (word("like")) {
                op = "like";
            } else {
                skip();
                int start = pos;
                while (pos < text.length() && "=!<>".indexOf(text.charAt(pos)) >= 0) {
                    pos++;
                }
                op = text.substring(start, pos);
            }
            if (op == null || op.isEmpty()) {
                throw new IllegalArgumentException("QFilter: no compare operator in " + text);
            }
            return new QFilter(left, op, value());
        }

        private Object value() {
            skip();
            char c = peek();
            if (c == '?') {
                pos++;
                return params[param++];
            }
            if (c == '(') {
                pos++;
                List<Object> list = new ArrayList<>();
                skip();
                while (peek() != ')') {
                    Object one = value();
                    if (one instanceof Collection) {
                        list.addAll((Collection<?>) one);
                    } else {
                        list.add(one);
                    }
                    skip();
                    if (peek() == ',') {
                        pos++;
                    }
                    skip();
                }
                pos++;
                return list;
            }
            if (c == '\'') {
                StringBuilder s = new StringBuilder();
                pos++;
                while (pos < text.length()) {
                    char ch = text.charAt(pos++);
                    if (ch == '\'') {
                        if (peek() == '\'') {
                            s.append('\'');
                            pos++;
                        } else {
                            return s.toString();
                        }
                    } else {
                        s.append(ch);
                    }
                }
                throw new IllegalArgumentException("QFilter: unclosed string in " + text);
            }
            String token = token();
            if ("null".equalsIgnoreCase(token)) {
                return null;
            }
            if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
                return Boolean.valueOf(token);
            }
            return token.contains(".") ? (Object) new BigDecimal(token) : (Object) Long.valueOf(token);
        }

        private String token() {
            skip();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.-".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("QFilter: cannot read '" + text + "' at " + pos);
            }
            return text.substring(start, pos);
        }

        private boolean word(String word) {
            skip();
            int end = pos + word.length();
            if (end <= text.length() && text.substring(pos, end).equalsIgnoreCase(word)
                    && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            skip();
            if (peek() != c) {
                throw new IllegalArgumentException("QFilter: '" + c + "' expected in " + text);
            }
            pos++;
        }

        private char peek() {
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
