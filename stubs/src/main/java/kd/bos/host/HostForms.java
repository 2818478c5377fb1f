// Stand-in for the Kingdee Cosmic platform (host): the runner's open, set, click, do, answer, close: a person uses a form.
package kd.bos.host;

public final class HostForms {

    private HostForms() {
    }

    static void command(HostRunner runner, String command, String rest) {
        throw new UnsupportedOperationException(command + " is not joined yet");
    }
}
