/*
 * Opens the register type form, clicks the taxationsys field and checks which taxation systems its
 * list offers against their active and expiry dates.
 */
package kd.taxc.tctb.formplugin.registertype;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The register type form offers only the taxation systems in force today. */
public class RegistertypePluginTest {

    @Test
    public void offersTheTaxationSystemsInForce() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        // The four records cover four cases, each checked against today's date. Record 1 is active
        // with no expiry date, record 2 expired in the past, record 3 expires far in the future,
        // and record 4 becomes active only in the future.
        HostStore.get().put("bd_taxationsys", JSON.parseObject("{'id': 1, 'number': 'CHN', 'activedate': '2020-01-01'}"));
        HostStore.get().put("bd_taxationsys", JSON.parseObject("{'id': 2, 'number': 'OLD', 'activedate': '2010-01-01', 'expdate': '2015-12-31'}"));
        HostStore.get().put("bd_taxationsys", JSON.parseObject("{'id': 3, 'number': 'NOW', 'activedate': '2010-01-01', 'expdate': '2999-12-31'}"));
        HostStore.get().put("bd_taxationsys", JSON.parseObject("{'id': 4, 'number': 'NEW', 'activedate': '2999-01-01'}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tax_info_registertype");
        runner.execute("click taxationsys");
        String shown = bytes.toString("UTF-8");
        // endsWith requires the list to be the last thing printed. It must hold only records 1 and
        // 3, in that order, each as id(number).
        assertTrue(shown, shown.endsWith(": 1(CHN) 3(NOW)\n"));
    }
}
