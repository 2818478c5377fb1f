/*
 * Runs the provision workflow plug-in on stored bill 30 through a HostRunner command and checks
 * two things: the single line it prints and the one audit message it sends. The bill is stored
 * already in status 'C', with a total but no tax entries.
 */
package kd.taxc.tctb.formplugin.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.taxc.mq.MQSender;

/** The workflow engine notifies the provision plug-in when a provision bill passes its node. */
public class TaxprovisionWorkFlowPluginTest {

    @Test
    public void sendsTheAuditMessageOfTheBill() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 1, 'number': 'A01'}"));
        HostStore.get().put("itp_proviston_taxes", JSON.parseObject("{'id': 30, 'billno': 'JT-001', 'billstatus': 'C',"
                + " 'taxorg': 1, 'accountorg': 1, 'total': 12.5}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The command names the plug-in class, the entity and the bill id. Its printed output goes
        // to the buffer.
        new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."))
                .execute("workflow kd.taxc.tctb.formplugin.provision.TaxprovisionWorkFlowPlugin itp_proviston_taxes 30");
        // The check removes carriage returns so it holds whichever line separator the platform
        // prints.
        assertEquals("notify: done\n", bytes.toString("UTF-8").replace("\r", ""));
        assertEquals(1, MQSender.sent().size());
        String message = MQSender.sent().get(0).toString();
        // The message must carry the escaped audit event and the bill's number.
        assertTrue(message, message.contains("\\\"event\\\":\\\"audit\\\"") && message.contains("JT-001"));
    }
}
