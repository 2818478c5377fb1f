/*
 * Saves and imports map-object bills, expecting bd_customer accepted and bos_user refused. A save
 * of several bills reports one error per failing bill. An import saves the good rows and reports
 * the failing row by number.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.host.HostStore;
import kd.taxc.tctb.opplugin.OpTestSupport;

/** Save and import of map objects (tctb_orgmapentity): the mapped basedata needs number and name with aliases. */
public class OrgMapEntityOpTest extends OpTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveAndImportCheckTheMappedBasedata() throws Exception {
        // Bill 1 maps to bd_customer and bill 2 to bos_user.
        put("tctb_orgmapentity", "{'id': 1, 'number': 'M1', 'mapobject': 'bd_customer'}");
        put("tctb_orgmapentity", "{'id': 2, 'number': 'M2', 'mapobject': 'bos_user'}");
        assertEquals("success: true, ids: [1]\n", run("op tctb_orgmapentity save 1"));
        assertEquals("success: false, ids: []\nerror: 基础资料设置不规范，请重新选择映射对象。\n", run("op tctb_orgmapentity save 2"));
        put("tctb_orgmapentity", "{'id': 5, 'number': 'M5', 'mapobject': 'bos_user'}");
        // Saving 2 and 5 together gives one error per bill and no ids.
        assertEquals("success: false, ids: []\nerror: 基础资料设置不规范，请重新选择映射对象。\nerror: 基础资料设置不规范，请重新选择映射对象。\n",
                run("op tctb_orgmapentity save 2 5"));
        // Removes bill 5 so that the count below covers only bills 1 and 2 plus the import.
        HostStore.get().delete("tctb_orgmapentity", 5L);

        // In the import file, mapobject is an object holding an id; M4 uses bos_user.
        Files.write(new File(folder.getRoot(), "maps.json").toPath(), ("[{\"number\": \"M3\", \"mapobject\": {\"id\": \"bd_customer\"}},"
                + " {\"number\": \"M4\", \"mapobject\": {\"id\": \"bos_user\"}}]").getBytes(StandardCharsets.UTF_8));
        String printed = run(folder.getRoot(), "import tctb_orgmapentity maps.json");
        // Row 2 (M4) fails and the remaining rows are still saved.
        assertTrue(printed, printed.startsWith("row 2 failed: 基础资料设置不规范，请重新选择映射对象。\nsaved: [{id="));
        // Three bills: 1 and 2 from the store plus the imported M3.
        assertEquals(3, HostStore.get().loadAll("tctb_orgmapentity").size());
        // Index 2 is expected to be the imported M3.
        assertEquals("bd_customer", HostStore.get().loadAll("tctb_orgmapentity").get(2).getString("mapobject.id"));
    }
}
