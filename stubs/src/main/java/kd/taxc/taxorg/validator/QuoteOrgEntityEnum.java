// Replacement for the tax cloud's shared module (kd.taxc.taxorg): the records that can refer to a tax org, with the message a refused change shows.
package kd.taxc.taxorg.validator;

import kd.bos.dataentity.resource.ResManager;

public enum QuoteOrgEntityEnum {
    ORG_TAKEDATA("tctb_org_takedata", "taxorg", "税务组织已被组织取数关系引用，不允许删除。"),
    ORG_GROUP("tctb_org_group", "orgrow.orgid", "税务组织已被组织分组引用，不允许删除。");

    private final String entity;
    private final String field;
    private final String message;

    QuoteOrgEntityEnum(String entity, String field, String message) {
        this.entity = entity;
        this.field = field;
        this.message = message;
    }

    public String getEntity() {
        return entity;
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return ResManager.loadKDString(message, "QuoteOrgEntityEnum_" + ordinal(), "taxc-taxorg");
    }
}
