/*
 * Calls the tax type card service with JSON text arguments and parses its JSON text reply. compare
 * and convert set a status on each verify record and send one message per org, which MQSender
 * records so the checks can read back the queue, org, ids and period. save replaces an org's
 * verify records and returns the ids sent for comparison. Records 70 and 71 of org 100 and 72 of
 * org 101 are stored before each test.
 */
package kd.taxc.tctb.mservice.taxinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.mq.MQSender;

/** Another app calls TaxtypeCardService (税费种核定): compare and convert go out as messages, save replaces an org's records. */
public class TaxtypeCardServiceImplTest {

    @Before
    public void putVerifies() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore.get().put("tctb_taxtype_verify", JSON.parseObject("{'id': 70, 'org': 100, 'zsxm': '10101'}"));
        HostStore.get().put("tctb_taxtype_verify", JSON.parseObject("{'id': 71, 'org': 100, 'zsxm': '10109'}"));
        HostStore.get().put("tctb_taxtype_verify", JSON.parseObject("{'id': 72, 'org': 101, 'zsxm': '10101'}"));
    }

    /**
     * The service replies with a JSON string, so it is parsed before success, data or message are
     * read.
     */
    private static JSONObject call(String method, Object... args) {
        return JSON.parseObject(DispatchServiceHelper.<String>invokeBizService("taxc", "tctb", "TaxtypeCardService", method, args));
    }

    /** A queued message as "queue orgId pkIds period". */
    private static String message(MQSender.Message sent) {
        // A sent message prints as the queue name, a colon and a space, then its body as a
        // JSON-encoded string. The limit of 2 keeps colons inside the body, and the body is
        // decoded twice: first to the string, then to the object.
        String[] parts = sent.toString().split(": ", 2);
        JSONObject body = JSON.parseObject((String) JSON.parse(parts[1]));
        return parts[0] + " " + body.getString("orgId") + " " + body.get("pkIds") + " " + body.get("period");
    }

    @Test
    public void sendsCompareAndConvertMessagesPerOrg() {
        // Comparing 70, 71 and 72 for period 2024-03 sets comparestatus to comparing and groups
        // the ids by org: [70,71] for org 100 and [72] for org 101.
        assertEquals(true, call("compare", "[70, 71, 72]", "{\"period\": \"2024-03\"}").getBoolean("success"));
        assertEquals("comparing", HostStore.get().load("tctb_taxtype_verify", 71L).getString("comparestatus"));
        assertEquals(true, call("convert", "[72]").getBoolean("success"));
        assertEquals("updating", HostStore.get().load("tctb_taxtype_verify", 72L).getString("updatestatus"));
        // The messages are sorted so their send order across orgs does not matter; convert takes
        // no period, so it shows null.
        assertEquals(Arrays.asList("taxc.tctb.sfzhd.compare 100 [70,71] 2024-03", "taxc.tctb.sfzhd.compare 101 [72] 2024-03",
                "taxc.tctb.sfzhd.convert 101 [72] null"), MQSender.sent().stream().map(TaxtypeCardServiceImplTest::message).sorted().collect(Collectors.toList()));

        // a record without org cannot be grouped: the call fails and sends nothing
        MQSender.clear();
        HostStore.get().put("tctb_taxtype_verify", JSON.parseObject("{'id': 73}"));
        assertFalse(call("compare", "[73]", null).getBoolean("success"));
        assertEquals(0, MQSender.sent().size());
    }

    @Test
    public void saveReplacesTheRecordsOfTheOrg() {
        String data = "{\"tctb_taxtype_verify\": [{\"zsxm\": \"10101\", \"zspm\": \"1\", \"levytype\": \"zxsb\", \"infotype\": \"0\"},"
                + " {\"zsxm\": \"10109\", \"zspm\": \"2\", \"levytype\": \"hdzs\"}]}";
        // Saving one zxsb and one hdzs item for org 100 removes that org's old records 70 and 71
        // and keeps record 72 of org 101.
        JSONObject result = call("save", data, "{\"orgId\": 100}");
        assertEquals(true, result.getBoolean("success"));
        // only the self-declared (zxsb) item is to be compared
        Long compared = result.getJSONArray("data").getLong(0);
        assertEquals(1, result.getJSONArray("data").size());
        assertEquals("comparing", HostStore.get().load("tctb_taxtype_verify", compared).getString("comparestatus"));
        assertNull(HostStore.get().load("tctb_taxtype_verify", 70L));
        // Of the new records of org 100, the zxsb item ends as comparing and the other as nodata.
        assertEquals(Arrays.asList("comparing", "nodata"), HostStore.get().loadAll("tctb_taxtype_verify").stream()
                .filter(v -> v.getLong("org.id") == 100L).map(v -> v.getString("comparestatus")).sorted().collect(Collectors.toList()));
        assertEquals(1, HostStore.get().loadAll("tctb_taxtype_verify").stream().filter(v -> v.getLong("org.id") == 101L).count());

        // Options without orgId fail with the message 组织ID不能为空.
        assertEquals("组织ID不能为空", call("save", data, "{\"other\": 1}").getString("message"));
    }
}
