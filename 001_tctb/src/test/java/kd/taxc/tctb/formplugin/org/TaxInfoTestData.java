/*
 * Seeds a HostRunner session from one JSON data file and lets tests run commands and read back
 * what they printed. The constructor starts the host, writes DATA into the given folder as
 * data.json and loads it with the data command before any test command runs. run resets the shared
 * buffer first, so each call returns only the output of its own commands.
 */
package kd.taxc.tctb.formplugin.org;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.bos.host.HostRunner;

/** Two orgs with their tax orgs, the first with a submitted taxpayer's info and a sharing scheme; a runner whose output is read back. */
final class TaxInfoTestData {

    /**
     * Single-quoted JSON keyed by entity name: taxpayer 1 belongs to org 101 with billstatus B,
     * and no tctb_tax_main record exists for org 102.
     */
    private static final String DATA = "{'bos_org': [{'id': 101, 'number': 'A01', 'name': '总公司'}, {'id': 102, 'number': 'A02', 'name': '分公司', 'parent': 101}],"
            + " 'bd_taxationsys': [{'id': 1, 'number': '001', 'name': '中国税收制度'}, {'id': 2, 'number': 'USA'}],"
            + " 'tax_info_registertype': [{'id': 11, 'number': '110', 'taxationsys': 1}, {'id': 12, 'number': 'US1', 'taxationsys': 2}],"
            + " 'bastax_taxorg': [{'id': 101, 'org': 101, 'status': '1', 'taxpayer': '总公司', 'unifiedsocialcode': '91A01', 'entryentity': [{'entry_taxationsys': 1}]},"
            + " {'id': 102, 'org': 102, 'status': '1', 'taxpayer': '分公司', 'unifiedsocialcode': '91A02', 'entryentity': [{'entry_taxationsys': 1}]}],"
            + " 'tctb_tax_main': [{'id': 1, 'number': 'A01', 'orgid': 101, 'taxorg': 101, 'taxationsys': 1, 'billstatus': 'B', 'isinitial': true,"
            + " 'istaxpayer': false, 'categoryentryentity': [{'taxtype': 'zzs', 'taxpayertype': 'ybnsr', 'enable': '1'}]}],"
            + " 'bdtaxr_sharing_scheme': [{'id': 500, 'org': 101, 'entryentity': [{'org': 101}]}]}";

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final HostRunner runner;

    TaxInfoTestData(File folder) throws IOException {
        HostRunner.start(1L, 1L, "tctb");
        Files.write(new File(folder, "data.json").toPath(), DATA.getBytes(StandardCharsets.UTF_8));
        // The runner resolves file names against folder, which is how 'data data.json' finds the
        // file written above.
        runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), folder);
        run("data data.json");
    }

    /** What the commands printed. */
    String run(String... commands) throws IOException {
        bytes.reset();
        for (String command : commands) {
            runner.execute(command);
        }
        return bytes.toString("UTF-8");
    }
}
