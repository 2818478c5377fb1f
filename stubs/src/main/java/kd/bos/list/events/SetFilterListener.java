// Stand-in for the Kingdee Cosmic platform (host): listens to a bill list control setting the filters of its query.
package kd.bos.list.events;

import kd.bos.form.events.SetFilterEvent;

public interface SetFilterListener {

    void setFilter(SetFilterEvent event);
}
