// Stand-in for the Kingdee Cosmic platform (host): the DataSet and Row of the host's queries, over rows in memory.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;

public class HostDataSet implements DataSet {

    private final List<Map<String, Object>> rows;
    private int next;

    public HostDataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new HostRow(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet copy() {
        return new HostDataSet(new ArrayList<>(rows.subList(next, rows.size())));
    }

    @Override
    public DataSet filter(String expression) {
        QFilter filter = QFilter.of(expression);
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(next, rows.size())) {
            HostRow one = new HostRow(row);
            if (filter.test(path -> Collections.singletonList(one.get(path)))) {
                kept.add(row);
            }
        }
        return new HostDataSet(kept);
    }

    @Override
    public void close() {
        next = rows.size();
    }

    /** A row by field name; a name that differs only in case is found too (database columns). */
    public static class HostRow implements Row {
        private final Map<String, Object> values;

        public HostRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            if (values.containsKey(field)) {
                return values.get(field);
            }
            for (Map.Entry<String, Object> value : values.entrySet()) {
                if (value.getKey().equalsIgnoreCase(field)) {
                    return value.getValue();
                }
            }
            return null;
        }

        @Override
        public String getString(String field) {
            Object value = get(field);
            return value == null ? null : value.toString();
        }

        @Override
        public Long getLong(String field) {
            BigDecimal value = getBigDecimal(field);
            return value == null ? null : value.longValue();
        }

        @Override
        public Integer getInteger(String field) {
            BigDecimal value = getBigDecimal(field);
            return value == null ? null : value.intValue();
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            Object value = get(field);
            if (value instanceof Boolean) {
                return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            return value == null || value.toString().trim().isEmpty() ? null : new BigDecimal(value.toString().trim());
        }

        @Override
        public Boolean getBoolean(String field) {
            Object value = get(field);
            if (value == null || value instanceof Boolean) {
                return (Boolean) value;
            }
            return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
        }

        @Override
        public Date getDate(String field) {
            return (Date) get(field);
        }

        @Override
        public Double getDouble(String field) {
            BigDecimal value = getBigDecimal(field);
            return value == null ? null : value.doubleValue();
        }
    }
}
