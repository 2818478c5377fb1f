// Stand-in for the Kingdee Cosmic platform (host): the runner's upgrade CLASS: the upgrade runner calls an upgrade service.
package kd.bos.host;

import java.io.PrintStream;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * As the upgrade runner of a version: creates the service, calls beforeExecuteSqlWithResult, (the version's SQL
 * scripts would run here), then afterExecuteSqlWithResult, on the host database "taxc"; prints each result.
 */
public final class HostUpgrades {

    private static final String VER = "1.0";
    private static final String DB_KEY = "taxc";

    private HostUpgrades() {
    }

    static void command(HostRunner runner, String rest) {
        IUpgradeService service;
        try {
            service = (IUpgradeService) Class.forName(rest.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no upgrade service " + rest.trim(), e);
        }
        print(runner.out(), "before", service.beforeExecuteSqlWithResult(VER, "", DB_KEY, ""));
        print(runner.out(), "after", service.afterExecuteSqlWithResult(VER, "", DB_KEY, ""));
    }

    private static void print(PrintStream out, String phase, UpgradeResult result) {
        if (result == null) {
            return;
        }
        out.println(phase + ": success=" + result.isSuccess() + " log=" + result.getLog());
        String info = result.getErrorInfo();
        if (info != null && !info.isEmpty() && !info.equals(result.getLog())) {
            out.println(phase + ": errorinfo=" + info);
        }
    }
}
