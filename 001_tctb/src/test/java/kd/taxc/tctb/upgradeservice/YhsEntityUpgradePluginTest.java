/*
 * Empties the stamp duty rate table with SQL, runs the upgrade from its form and checks the
 * printed error.
 */
package kd.taxc.tctb.upgradeservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import kd.bos.host.HostRunner;

/** A person runs the stamp duty upgrade from its form; without the expired rates it fails and shows why. */
public class YhsEntityUpgradePluginTest {

    @Test
    public void logsTheMissingExpiredRates() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("sql DELETE FROM t_tpo_tcsd_taxrate");
        runner.execute("open tctb_yhs_entity_upgrade");
        // With no rows, the upgrade is expected to print a KDBizException about the expired rates.
        // No "success:" line may appear.
        runner.execute("click btnok");
        String shown = bytes.toString("UTF-8");
        assertTrue(shown, shown.contains("error: \nkd.bos.exception.KDBizException: 2022年6月30号过期的印花税税目数据不存在或者不唯一"));
        assertFalse(shown, shown.contains("success:"));
    }
}
