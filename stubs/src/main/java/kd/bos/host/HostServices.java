// Stand-in for the Kingdee Cosmic platform (host): the runner's call SERVICE METHOD JSONARGS: another app calls a micro-service through DispatchServiceHelper.
package kd.bos.host;

public final class HostServices {

    private HostServices() {
    }

    static void command(HostRunner runner, String rest) {
        throw new UnsupportedOperationException("call is not joined yet");
    }
}
