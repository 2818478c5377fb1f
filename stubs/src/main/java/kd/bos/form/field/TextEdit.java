// Stand-in for the Kingdee Cosmic platform (host): a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
