// Stand-in for the Kingdee Cosmic platform (host): a control's border.
package kd.bos.metadata.form;

public class Border extends Sides {
}
