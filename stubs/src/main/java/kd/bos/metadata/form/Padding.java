// Stand-in for the Kingdee Cosmic platform (host): a control's padding.
package kd.bos.metadata.form;

public class Padding extends Sides {
}
