// Stand-in for the Kingdee Cosmic platform (host): listens to clicks on the links of a bill list control.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
