// Stand-in for the Kingdee Cosmic platform (host): the columns a filter grid offers for an entity's fields: name,
// caption, type (basedata for references, enum for combos, else text) and the compare types that fit.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.property.ComboProp;

public class EntityTypeUtil {

    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (DynamicProperty property : entityType.getProperties()) {
            if (property instanceof DynamicCollectionProperty || "id".equals(property.getName())) {
                continue;
            }
            boolean ref = property.getRefEntity() != null;
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", ref ? property.getName() + ".name" : property.getName());
            column.put("fieldCaption", property.getDisplayName().getLocaleValue() + (ref ? ".名称" : ""));
            column.put("type", ref ? "basedata" : property instanceof ComboProp ? "enum" : "text");
            List<CompareTypeDto> compareTypes = new ArrayList<>();
            for (CompareTypeEnum type : new CompareTypeEnum[]{CompareTypeEnum.EQUAL, CompareTypeEnum.NOTEQUAL, CompareTypeEnum.CONTAINS, CompareTypeEnum.NOTCONTAINS}) {
                compareTypes.add(new CompareTypeDto(type.getId(), type.getName()));
            }
            column.put("compareTypes", compareTypes);
            if (property instanceof ComboProp) {
                column.put("items", new ArrayList<>(((ComboProp) property).getComboItems()));
            }
            columns.add(column);
        }
        return columns;
    }
}
