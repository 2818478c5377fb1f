// Stand-in for the Kingdee Cosmic platform (host): listens before a basedata field's F7 list opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
