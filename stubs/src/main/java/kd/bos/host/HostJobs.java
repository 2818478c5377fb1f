// Stand-in for the Kingdee Cosmic platform (host): the runner's task CLASS [JSONPARAMS] and workflow CLASS ENTITY ID: the scheduler runs a task, the workflow engine notifies a plug-in.
package kd.bos.host;

public final class HostJobs {

    private HostJobs() {
    }

    static void command(HostRunner runner, String command, String rest) {
        throw new UnsupportedOperationException(command + " is not joined yet");
    }
}
