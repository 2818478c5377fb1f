// Stand-in for the Kingdee Cosmic platform (host): the compare types of a filter condition row, by id.
package kd.bos.entity.filter;

/**
 * The compare types a condition row may carry. "67" (equals), "59" (contains) and "58" (does not contain)
 * are the ids the project's files use; the others are this stand-in's own ids.
 */
public enum CompareTypeEnum {

    EQUAL("67", "等于"),
    NOTEQUAL("68", "不等于"),
    GREATER("10", "大于"),
    GREATEROREQUAL("11", "大于或等于"),
    LESS("12", "小于"),
    LESSOREQUAL("13", "小于或等于"),
    CONTAINS("59", "包含"),
    NOTCONTAINS("58", "不包含"),
    IN("20", "在列表中"),
    NOTIN("21", "不在列表中"),
    ISNULL("30", "为空"),
    ISNOTNULL("31", "不为空"),
    LASTNDAYS("40", "最近N天");

    private final String id;
    private final String name;

    CompareTypeEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The compare type with this id, or null. */
    public static CompareTypeEnum getById(String id) {
        for (CompareTypeEnum type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
