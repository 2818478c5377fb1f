// Stand-in for the Kingdee Cosmic platform (host): a multi-select basedata field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
