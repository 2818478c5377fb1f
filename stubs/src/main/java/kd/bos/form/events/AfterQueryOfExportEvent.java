// Stand-in for the Kingdee Cosmic platform (host): the rows of a list export were read (plug-ins may fill them in).
package kd.bos.form.events;

public class AfterQueryOfExportEvent {

    private final Object queryValues;

    public AfterQueryOfExportEvent(Object queryValues) {
        this.queryValues = queryValues;
    }

    public Object getQueryValues() {
        return queryValues;
    }
}
