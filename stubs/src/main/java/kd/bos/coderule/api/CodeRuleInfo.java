// Stand-in for the Kingdee Cosmic platform (host): the coding rule of an entity (a bos_coderule record of the store).
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleInfo {

    private final DynamicObject rule;

    public CodeRuleInfo(DynamicObject rule) {
        this.rule = rule;
    }

    /** The stored rule: bizobjectid, prefix, field, length, serial. */
    public DynamicObject getRule() {
        return rule;
    }
}
