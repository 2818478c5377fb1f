/*
 * Imports two taxpayer rows with the import command and checks that only the row whose org has a
 * bastax_taxorg record is saved. The data file gives orgs 101 and 102, one enabled taxation system
 * and a tax org for 101 alone; the rows file names each org and system by number. Results are
 * checked in the store, in t_tctb_tax_ver_normal through DBUtils, and on the tax org.
 */
package kd.taxc.tctb.formplugin.org.ver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.taxc.common.util.DBUtils;

/** An import of taxpayers saves the rows its checks pass, with their tax version and taxpayer type. */
public class OrgTaxVerImportPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importsRowsOfOrgsWithATaxOrgOnly() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        Files.write(folder.getRoot().toPath().resolve("data.json"), ("{'bos_org': [{'id': 101, 'number': 'A01'}, {'id': 102, 'number': 'A02'}],"
                + " 'bd_taxationsys': [{'id': 1, 'number': '001', 'enable': '1', 'activedate': '2000-01-01'}],"
                + " 'bastax_taxorg': [{'id': 101, 'org': 101, 'entryentity': [{'entry_taxationsys': 1, 'entry_istaxpayer': false}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Row 2's org A02 has no tax org, so that row fails with the sync prompt while row 1 is
        // saved.
        Files.write(folder.getRoot().toPath().resolve("rows.json"), ("[{'orgid': {'number': 'A01'}, 'number': 'A01', 'taxationsys': {'number': '001'},"
                + " 'categoryentryentity': [{'taxtype': 'zzs', 'taxpayertype': 'ybnsr', 'enable': '1'}]},"
                + " {'orgid': {'number': 'A02'}, 'taxationsys': {'number': '001'}, 'categoryentryentity': [{'taxtype': 'zzs'}]}]").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), folder.getRoot());
        runner.execute("data data.json");
        // The reset leaves only the import's lines in the output.
        bytes.reset();
        runner.execute("import tctb_tax_main rows.json");
        String shown = bytes.toString("UTF-8");
        assertTrue(shown, shown.startsWith("row 2 failed: 组织编码A02的税务组织信息未生成，请先同步税务组织。\nsaved: [{id="));
        assertEquals(1, HostStore.get().loadAll("tctb_tax_main").size());
        DynamicObject main = HostStore.get().loadAll("tctb_tax_main").get(0);
        assertEquals(101L, main.getLong("orgid.id"));
        // The saved card is marked as the initial one.
        assertTrue(main.getBoolean("isinitial"));
        // the initial version of the card, then the imported one
        assertEquals("101:zzs:1,101:zzs:2", DBUtils.query("SELECT LISTAGG(FORG || ':' || FTAXTYPE || ':' || FVER, ',') WITHIN GROUP (ORDER BY FVER) V FROM t_tctb_tax_ver_normal").get(0).get("V"));
        // The imported taxpayer type ybnsr is written back onto tax org 101.
        assertEquals("ybnsr", HostStore.get().load("bastax_taxorg", 101L).getString("taxpayertype"));
    }
}
