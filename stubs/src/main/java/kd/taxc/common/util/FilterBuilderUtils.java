// Replacement for the tax cloud's shared module (kd.taxc.common): reads a filter condition's JSON and turns it into ORM filters.
package kd.taxc.common.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

/**
 * A condition's JSON: {"filterRow": [{"fieldName": "org.number", "compareType": "67", "value": [{"value": "A01"}],
 * "leftBracket": "(", "rightBracket": ")", "logic": "and"}, ...]}. Keys are read ignoring case; a row's logic
 * ("and"/"or", or "0"/"1") joins it to the next row; compare type ids are those of CompareTypeEnum.
 */
public final class FilterBuilderUtils {

    private FilterBuilderUtils() {
    }

    /** The condition that the JSON holds (no rows for an empty text). */
    public static FilterCondition buildFilterCondition(String conditionJson) {
        FilterCondition condition = new FilterCondition();
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            return condition;
        }
        JSONObject json = JSON.parseObject(conditionJson);
        Object rows = find(json, "filterRow");
        if (!(rows instanceof JSONArray)) {
            return condition;
        }
        List<SimpleFilterRow> filterRows = new ArrayList<>();
        for (Object one : (JSONArray) rows) {
            if (!(one instanceof JSONObject)) {
                continue;
            }
            JSONObject rowJson = (JSONObject) one;
            SimpleFilterRow row = new SimpleFilterRow();
            row.setFieldName(text(rowJson, "fieldName"));
            row.setCompareType(text(rowJson, "compareType"));
            row.setLeftBracket(text(rowJson, "leftBracket"));
            row.setRightBracket(text(rowJson, "rightBracket"));
            row.setLogic(text(rowJson, "logic"));
            row.setValue(values(find(rowJson, "value")));
            filterRows.add(row);
        }
        condition.setFilterRow(filterRows);
        return condition;
    }

    /** The filter that the condition's rows make on the entity's records ("1 = 1" when it has none). */
    public static QFilter buildFilter(String conditionJson, String entityName) {
        FilterCondition condition = buildFilterCondition(conditionJson);
        StringBuilder expression = new StringBuilder();
        List<Object> params = new ArrayList<>();
        int depth = 0;
        String logic = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String field = row.getFieldName() == null ? "" : row.getFieldName().trim();
            if (!field.matches("[A-Za-z_][\\w.]*")) {
                continue;
            }
            CompareTypeEnum type = CompareTypeEnum.getById(row.getCompareType());
            if (type == null) {
                throw new IllegalArgumentException("Unknown compare type " + row.getCompareType() + " on " + field
                        + " in a condition of " + entityName);
            }
            List<Object> rowParams = new ArrayList<>();
            String part = part(field, type, texts(row.getValue()), rowParams);
            if (part == null) {
                continue;
            }
            if (expression.length() > 0) {
                expression.append(isOr(logic) ? " or " : " and ");
            }
            int open = count(row.getLeftBracket(), '(');
            for (int i = 0; i < open; i++) {
                expression.append('(');
            }
            depth += open;
            expression.append(part);
            params.addAll(rowParams);
            int close = Math.min(count(row.getRightBracket(), ')'), depth);
            for (int i = 0; i < close; i++) {
                expression.append(')');
            }
            depth -= close;
            logic = row.getLogic();
        }
        for (; depth > 0; depth--) {
            expression.append(')');
        }
        if (expression.length() == 0) {
            return QFilter.of("1 = 1");
        }
        return QFilter.of("(" + expression + ")", params.toArray());
    }

    /** One row as an expression with `?` for its values; null when the row asks for a value it lacks. */
    private static String part(String field, CompareTypeEnum type, List<String> values, List<Object> params) {
        if (type == CompareTypeEnum.ISNULL) {
            return field + " is null";
        }
        if (type == CompareTypeEnum.ISNOTNULL) {
            return field + " is not null";
        }
        if (values.isEmpty()) {
            return null;
        }
        switch (type) {
            case EQUAL:
            case IN:
                params.add(values);
                return field + " in (?)";
            case NOTEQUAL:
            case NOTIN:
                params.add(values);
                return field + " not in (?)";
            case GREATER:
                params.add(values.get(0));
                return field + " > ?";
            case GREATEROREQUAL:
                params.add(values.get(0));
                return field + " >= ?";
            case LESS:
                params.add(values.get(0));
                return field + " < ?";
            case LESSOREQUAL:
                params.add(values.get(0));
                return field + " <= ?";
            case CONTAINS:
            case NOTCONTAINS:
                StringBuilder text = new StringBuilder("(");
                for (String value : values) {
                    if (text.length() > 1) {
                        text.append(type == CompareTypeEnum.CONTAINS ? " or " : " and ");
                    }
                    text.append(field).append(type == CompareTypeEnum.CONTAINS ? " like ?" : " not like ?");
                    params.add("%" + value + "%");
                }
                return text.append(')').toString();
            case LASTNDAYS:
                // the last N days: from the start of the day N days ago up to now
                int days = Math.abs(Integer.parseInt(values.get(0).trim()));
                Calendar from = Calendar.getInstance();
                from.add(Calendar.DAY_OF_MONTH, -days);
                from.set(Calendar.HOUR_OF_DAY, 0);
                from.set(Calendar.MINUTE, 0);
                from.set(Calendar.SECOND, 0);
                from.set(Calendar.MILLISECOND, 0);
                params.add(from.getTime());
                params.add(new Date());
                return "(" + field + " >= ? and " + field + " <= ?)";
            default:
                throw new IllegalArgumentException("Compare type " + type + " is not read here");
        }
    }

    private static boolean isOr(String logic) {
        return logic != null && ("or".equalsIgnoreCase(logic.trim()) || "1".equals(logic.trim()));
    }

    private static int count(String text, char c) {
        int n = 0;
        if (text != null) {
            for (char one : text.toCharArray()) {
                if (one == c) {
                    n++;
                }
            }
        }
        return n;
    }

    private static List<String> texts(List<FilterValue> values) {
        List<String> texts = new ArrayList<>();
        if (values != null) {
            for (FilterValue value : values) {
                if (value != null && value.getValue() != null && !value.getValue().toString().isEmpty()) {
                    texts.add(value.getValue().toString());
                }
            }
        }
        return texts;
    }

    private static List<FilterValue> values(Object json) {
        List<FilterValue> values = new ArrayList<>();
        if (json == null) {
            return values;
        }
        if (json instanceof JSONArray) {
            for (Object one : (JSONArray) json) {
                values.add(new FilterValue(one instanceof JSONObject ? find((JSONObject) one, "value") : one));
            }
        } else {
            values.add(new FilterValue(json instanceof JSONObject ? find((JSONObject) json, "value") : json));
        }
        return values;
    }

    private static Object find(JSONObject json, String key) {
        for (String one : json.keySet()) {
            if (one.equalsIgnoreCase(key)) {
                return json.get(one);
            }
        }
        return null;
    }

    private static String text(JSONObject json, String key) {
        Object value = find(json, key);
        return value == null ? null : value.toString();
    }
}
