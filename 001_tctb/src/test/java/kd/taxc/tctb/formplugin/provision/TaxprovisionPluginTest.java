/*
 * Drives the provision bill form through a HostRunner that prints to a UTF-8 byte buffer, then
 * checks the printed text, the form model and the messages MQSender has recorded. A single test
 * opens a new bill, audits stored bill 30, opens its papers, and finally opens another new bill
 * after giving the user a role.
 */
package kd.taxc.tctb.formplugin.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostForms;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.taxc.mq.MQSender;

/** A person opens a new provision bill, audits a stored one and sees its papers. */
public class TaxprovisionPluginTest {

    @Test
    public void defaultsTheOrgsAndSendsTheAuditMessage() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        // Org 1 has fisaccounting '0' and org 2 has '1'. A new bill is expected to show org 1 as
        // taxorg and org 2 as accountorg.
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 1, 'number': 'A01', 'fisaccounting': '0'}"));
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 2, 'number': 'A02', 'fisaccounting': '1'}"));
        HostStore.get().put("itp_proviston_taxes", JSON.parseObject("{'id': 30, 'billno': 'JT-001', 'billstatus': 'B',"
                + " 'taxorg': 1, 'accountorg': 2, 'entitynumber': 'D001', 'taxesentryentity': [{'taxes': 12.5}]}"));
        HostStore.get().put("tpo_declare_main_tsd", JSON.parseObject("{'id': 70, 'billno': 'D001', 'org': 1}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open itp_proviston_taxes");
        runner.execute("show");
        // The buffer keeps everything printed so far, so later checks read it again rather than
        // reusing this string.
        String shown = bytes.toString("UTF-8");
        assertTrue(shown, shown.contains("taxorg=bos_org#1(A01), accountorg=bos_org#2(A02)"));
        assertTrue(shown, shown.contains("looks {jtmx.visible=false}"));

        runner.execute("open itp_proviston_taxes 30");
        runner.execute("click tbmain bar_audit");
        assertEquals("C", HostForms.current().getModel().getValue("billstatus"));
        assertEquals(1, MQSender.sent().size());
        // The message's string form holds the JSON with escaped quotes, so the expected text
        // carries backslashes before each quote.
        assertTrue(MQSender.sent().get(0).toString(), MQSender.sent().get(0).toString().contains("\\\"event\\\":\\\"audit\\\""));
        runner.execute("do seepapers");
        assertTrue(bytes.toString("UTF-8").contains("opened tpo_provision_draft VIEW {id=70, orgid=1,"));

        // a user whose only org is no accounting org still opens a new bill, in that org
        HostStore.get().put("perm_userrole", JSON.parseObject("{'id': 1, 'user': 1, 'org': 1, 'role': 31}"));
        // The user now has a role only in org 1, which has fisaccounting '0'. The new bill is
        // still expected to default its taxorg to that org.
        runner.execute("open itp_proviston_taxes");
        assertEquals(1L, HostForms.current().getModel().getDataEntity().getLong("taxorg.id"));
    }
}
