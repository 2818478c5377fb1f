// Stand-in for the Kingdee Cosmic platform (host): numbers from coding rules. A rule is a record of bos_coderule in
// the store: bizobjectid (the entity it numbers), prefix (fixed text), field (a property of the numbered object whose
// value follows the prefix, may be empty), length (digits of the serial) and serial (the last serial given out).
package kd.bos.servicehelper.coderule;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CodeRuleServiceHelper {

    private static final String RULE = "bos_coderule";

    /** The entity's rule, or null when it has none. */
    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataObject, String orgId) {
        DynamicObject[] rules = BusinessDataServiceHelper.load(RULE, "bizobjectid,prefix,field,length,serial",
                new QFilter[]{new QFilter("bizobjectid", "=", entityNumber)});
        return rules.length == 0 ? null : new CodeRuleInfo(rules[0]);
    }

    /** The next number of the rule for the object; null without a rule. */
    public static String getNumber(CodeRuleInfo codeRule, DynamicObject dataObject) {
        if (codeRule == null) {
            return null;
        }
        return numbers(codeRule.getRule(), dataObject, 1)[0];
    }

    /** The next count numbers of the entity's rule for the object; null without a rule. */
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataObject, String orgId, int count) {
        CodeRuleInfo codeRule = getCodeRule(entityNumber, dataObject, orgId);
        return codeRule == null ? null : numbers(codeRule.getRule(), dataObject, count);
    }

    private static String[] numbers(DynamicObject rule, DynamicObject dataObject, int count) {
        String field = rule.getString("field");
        Object value = field == null || field.isEmpty() ? null : dataObject.get(field);
        String head = (rule.getString("prefix") == null ? "" : rule.getString("prefix")) + (value == null ? "" : value);
        long serial = rule.getLong("serial");
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            serial++;
            numbers[i] = head + String.format("%0" + Math.max(1, rule.getInt("length")) + "d", serial);
        }
        rule.set("serial", serial);
        SaveServiceHelper.save(new DynamicObject[]{rule});
        return numbers;
    }
}
