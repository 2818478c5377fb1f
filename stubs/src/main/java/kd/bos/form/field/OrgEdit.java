// Stand-in for the Kingdee Cosmic platform (host): an org (F7) field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
