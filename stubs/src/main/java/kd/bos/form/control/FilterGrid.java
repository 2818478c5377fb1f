// Stand-in for the Kingdee Cosmic platform (host): a filter grid; a person sets condition rows on the columns it offers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private FilterCondition filterCondition = new FilterCondition();

    /** What a person set in the grid. */
    public class FilterGridState {

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState();
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        List<String> shown = new ArrayList<>();
        columns.forEach(column -> shown.add(column.get("fieldName") + ":" + column.get("fieldCaption")));
        getState().put("columns", shown);
    }

    public void setEntityNumber(String entityNumber) {
        getState().put("entity", entityNumber);
    }

    public void SetValue(FilterCondition condition) {
        this.filterCondition = condition;
        List<String> rows = new ArrayList<>();
        condition.getFilterRow().forEach(row -> rows.add(row.getFieldName() + " " + row.getCompareType() + " " + row.getValue().size()));
        getState().put("condition", rows);
    }
}
