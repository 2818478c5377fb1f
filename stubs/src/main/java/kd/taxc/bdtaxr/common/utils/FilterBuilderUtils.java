// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the text a person reads for a filter condition's JSON.
package kd.taxc.bdtaxr.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;

public class FilterBuilderUtils {

    /** "field compare value(s)" of each row, joined by their logic (and / or). */
    public static String buildFilterDesc(String conditionJson, String entityName) {
        if (conditionJson == null || conditionJson.trim().isEmpty() || "null".equals(conditionJson.trim())) {
            return "";
        }
        FilterCondition condition = kd.taxc.common.util.FilterBuilderUtils.buildFilterCondition(conditionJson);
        StringBuilder text = new StringBuilder();
        String logic = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (logic != null) {
                text.append(' ').append(logic).append(' ');
            }
            CompareTypeEnum type = CompareTypeEnum.getById(row.getCompareType());
            List<Object> values = new ArrayList<>();
            for (FilterValue value : row.getValue()) {
                values.add(value.getValue());
            }
            text.append(row.getLeftBracket() == null ? "" : row.getLeftBracket()).append(row.getFieldName()).append(' ')
                    .append(type == null ? row.getCompareType() : type.getName()).append(' ').append(values.size() == 1 ? values.get(0) : values)
                    .append(row.getRightBracket() == null ? "" : row.getRightBracket());
            logic = "1".equals(row.getLogic()) || "or".equalsIgnoreCase(row.getLogic()) ? "or" : "and";
        }
        return text.toString();
    }
}
