// Stand-in for the Kingdee Cosmic platform (host): the code rule service that numbers new bills.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

    /** The next number of a bill of the entity (for the org, when the rule is per org). */
    String getNumber(String entityNumber, DynamicObject data, String orgId);
}
