// Stand-in for the Kingdee Cosmic platform (host): a control's margin.
package kd.bos.metadata.form;

public class Margin extends Sides {
}
