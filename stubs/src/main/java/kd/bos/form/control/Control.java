// Stand-in for the Kingdee Cosmic platform (host): a control of a form. It keeps what a person sees of it (state)
// and who listens to its clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    private String key;
    private IFormView view;
    private final Map<String, Object> state = new LinkedHashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    /** Called by the host when it builds the form. */
    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    /** What a person sees of the control, shown by the host runner. */
    public Map<String, Object> getState() {
        return state;
    }

    /** The listeners added to the control, of every kind. */
    public List<Object> getListeners() {
        return listeners;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }
}
