// Stand-in for the Kingdee Cosmic platform (host): listens after a person picked rows in a basedata field's F7 list.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent event);
}
