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

    /** What an operation refused under the pack audit says. */
    public enum OperateMessageEnum {

        SAVE("save", "该组织存在打包整体校验任务，不允许保存。"),
        SUBMIT("submit", "该组织存在打包整体校验任务，不允许提交。"),
        AUDIT("audit", "该组织存在打包整体校验任务，不允许审核。"),
        UNAUDIT("unaudit", "该组织存在打包整体校验任务，不允许反审核。"),
        DELETE("delete", "该组织存在打包整体校验任务，不允许删除。"),
        /** any other operation */
        DEFAULT("", "该组织存在打包整体校验任务，不允许操作。");

        private final String operate;
        private final String opMessage;

        OperateMessageEnum(String operate, String opMessage) {
            this.operate = operate;
            this.opMessage = opMessage;
        }

        public String getOpMessage() {
            return opMessage;
        }

        /** The constant of the operation key, DEFAULT for an operation not listed. */
        public static OperateMessageEnum getEnum(String operate) {
            for (OperateMessageEnum value : values()) {
                if (value.operate.equalsIgnoreCase(operate)) {
                    return value;
                }
            }
            return DEFAULT;
        }
    }
}
