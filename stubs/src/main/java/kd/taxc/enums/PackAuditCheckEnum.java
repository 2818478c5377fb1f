// Replacement for the tax cloud's shared module (kd.taxc.enums): what the pack audit (打包整体校验) checks need to know.
package kd.taxc.enums;

public final class PackAuditCheckEnum {

    private PackAuditCheckEnum() {
    }

    /** The organisation field of each entity under the pack audit. */
    public enum EntityOrgEnum {

        /** 纳税主体信息 */
        TCTB_TAX_MAIN("tctb_tax_main", "orgid"),
        /** 税务组织 */
        BASTAX_TAXORG("bastax_taxorg", "org"),
        /** any other entity: its organisation field is "org" */
        DEFAULT("", "org");

        private final String entity;
        private final String org;

        EntityOrgEnum(String entity, String org) {
            this.entity = entity;
            this.org = org;
        }

        public String getEntity() {
            return entity;
        }

        public String getOrg() {
            return org;
        }

        /** The constant of the entity number, DEFAULT for an entity not listed. */
        public static EntityOrgEnum getEnum(String entity) {
            for (EntityOrgEnum value : values()) {
                if (value.entity.equalsIgnoreCase(entity)) {
                    return value;
                }
            }
            return DEFAULT;
        }
    }
}
