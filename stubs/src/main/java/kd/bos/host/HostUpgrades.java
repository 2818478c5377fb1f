// Stand-in for the Kingdee Cosmic platform (host): the runner's upgrade CLASS: the upgrade runner calls an upgrade service.
package kd.bos.host;

public final class HostUpgrades {

    private HostUpgrades() {
    }

    static void command(HostRunner runner, String rest) {
        throw new UnsupportedOperationException("upgrade is not joined yet");
    }
}
