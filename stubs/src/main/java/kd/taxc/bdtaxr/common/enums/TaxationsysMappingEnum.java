// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the taxation systems (税收制度) by id.
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {

    /** 中国税收制度 */
    CHN(1L, "中国");

    private final Long id;
    private final String name;

    TaxationsysMappingEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
