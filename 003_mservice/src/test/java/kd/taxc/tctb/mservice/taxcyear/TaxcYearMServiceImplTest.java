/*
 * Sends text command lines to HostRunner.execute, the same form another app uses, and parses the
 * JSON the runner prints. Four tax years are stored before each test. Year 10 is in group 1 with
 * category 7 (zzs) and whole scope. Year 11 is in group 1 with partial scope for org 101, and year
 * 12 is the same but disabled. Year 13 is in group 2 with whole scope.
 */
package kd.taxc.tctb.mservice.taxcyear;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Another app calls TaxcYearMService through the runner's call (DispatchServiceHelper). */
public class TaxcYearMServiceImplTest {

    /**
     * Collects the runner's printed output; it is reset before each call so only that call's reply
     * is parsed.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Before
    public void putTaxYears() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("bd_taxcategory", JSON.parseObject("{'id': 7, 'number': 'zzs'}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 10, 'group': 1, 'taxcategory': 7, 'applicationscope': '1', 'enable': '1'}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 11, 'group': 1, 'applicationscope': '2', 'enable': '1', 'orgentryentity': [{'org': 101}]}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 12, 'group': 1, 'applicationscope': '2', 'enable': '0', 'orgentryentity': [{'org': 101}]}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 13, 'group': 2, 'applicationscope': '1', 'enable': '1'}"));
    }

    private String call(String line) throws IOException {
        bytes.reset();
        // A fresh runner per call prints UTF-8 into the buffer; the command line is the method
        // name followed by a JSON array of its arguments.
        new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File(".")).execute("call TaxcYearMService " + line);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void queriesEnabledTaxYears() throws IOException {
        // partial scope only, enabled only
        assertEquals("[11]", JSON.parseObject(call("queryTaxcyearByTaxationsysIdAndOrgIds [[101], 1]")).getString("data"));
        // Group 1 yields 10 and 11; year 12 is left out because it is disabled.
        assertEquals("[10,11]", JSON.parseObject(call("queryTaxcyearByTaxationsysId [1]")).getString("data"));
        // category 0 stands for "no category"
        assertEquals("[11]", JSON.parseObject(call("queryTaxcyearByTaxationsysId [1, 0]")).getString("data"));
        // An empty org list with groups 1 and 2 returns every enabled year, while lookup by ids
        // still returns 12 although it is disabled.
        assertEquals("[10,11,13]", JSON.parseObject(call("queryTaxcyearsByTaxationsysIdAndOrgIds [[], [1, 2]]")).getString("data"));
        assertEquals("[12]", JSON.parseObject(call("queryTaxcyearsByIds [[12]]")).getString("data"));
    }

    @Test
    public void choosesTaxYearByPriority() throws IOException {
        // Each map gives an org, a group and, optionally, a category; the reply echoes the maps
        // with key_taxyearId added. The third map has no category and an org that year 11 does not
        // list, so it gets null.
        String result = call("queryTaxcyearsByPriority [[{'key_orgId': 101, 'key_taxationsysId': 1, 'key_taxcategoryId': 7},"
                + " {'key_orgId': 101, 'key_taxationsysId': 1}, {'key_orgId': 102, 'key_taxationsysId': 1}, {'key_orgId': 102, 'key_taxationsysId': 2}]]");
        // category + whole scope before org + partial scope; org + partial scope before whole scope; nothing fits: no year
        assertEquals("[10,11,null,13]", JSON.toJSONString(JSON.parseObject(result).getJSONArray("data").stream()
                .map(m -> ((java.util.Map<?, ?>) m).get("key_taxyearId")).toArray()));
    }
}
