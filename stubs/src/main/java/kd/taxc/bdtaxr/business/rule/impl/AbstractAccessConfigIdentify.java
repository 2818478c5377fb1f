// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the base of services that read a rule's data-source rows (取数方案).
package kd.taxc.bdtaxr.business.rule.impl;

/** The rule's entity (set by the subclass) and the names of the fields of its data-source entry rows. */
public abstract class AbstractAccessConfigIdentify {

    protected static final String entryentity = "entryentity";
    protected static final String bizname = "bizname";
    protected static final String ftable = "table";
    protected static final String amountfield = "amountfield";
    protected static final String datadirection = "datadirection";
    protected static final String absolute = "absolute";
    protected static final String datatype = "datatype";
    protected static final String filtercondition = "filtercondition";
    protected static final String conditionjson = "conditionjson";
    protected static final String advancedconf = "advancedconf";
    protected static final String advancedconfjson = "advancedconfjson";
    protected static final String vatrate = "vatrate";

    /** The entity of the rules whose rows are read. */
    protected String accessConfigEntityName;
}
