/*
 * Checks that statistics data sets are picked by org, by period and by extra filters. Four
 * tctb_tjsjb records go into the host store, both query methods are called, and each result array
 * is reduced to its ids for comparison. Records 1 to 3 belong to org 100 and record 4 to org 101,
 * so an id of 4 in either result would mean the org argument was not applied.
 */
package kd.taxc.tctb.business.sjfb;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;

/** Other apps find an org's statistics data sets (tctb_tjsjb) through TaxcSjfbBusiness. */
public class TaxcSjfbBusinessTest {

    @Test
    public void findsTheOrgsDataSetsWithinThePeriod() throws Exception {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        // Record 1 covers Q1 2026 at 0.13, record 2 covers Q2 at 0.06, and record 3 starts in
        // December 2026 but ends in February 2027.
        store.put("tctb_tjsjb", JSON.parseObject("{'id': 1, 'org': 100, 'skssqq': '2026-01-01', 'skssqz': '2026-03-31', 'taxrate': 0.13}"));
        store.put("tctb_tjsjb", JSON.parseObject("{'id': 2, 'org': 100, 'skssqq': '2026-04-01', 'skssqz': '2026-06-30', 'taxrate': 0.06}"));
        store.put("tctb_tjsjb", JSON.parseObject("{'id': 3, 'org': 100, 'skssqq': '2026-12-01', 'skssqz': '2027-02-28', 'taxrate': 0.13}"));
        store.put("tctb_tjsjb", JSON.parseObject("{'id': 4, 'org': 101, 'skssqq': '2026-01-01', 'skssqz': '2026-03-31', 'taxrate': 0.13}"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        // The window is the whole of 2026. Records 1 and 2 lie fully inside it and are expected.
        // Record 3 starts inside the window but ends after it, and is not expected.
        assertEquals(Arrays.asList(1L, 2L), ids(TaxcSjfbBusiness.querySjfb(100L, day.parse("2026-01-01"), day.parse("2026-12-31"))));
        // The extra filters are skssqz on or after 2026-01-01 and a tax rate of 0.13. Record 2
        // drops out on its 0.06 rate, and record 4 drops out as another org, which leaves 1 and 3.
        assertEquals(Arrays.asList(1L, 3L), ids(TaxcSjfbBusiness.querysjfbByRate(100L,
                new QFilter("skssqz", ">=", day.parse("2026-01-01")), new QFilter("taxrate", "=", 0.13))));
    }

    /**
     * The ids keep the order of the returned array, so both assertions also fix the order the
     * queries return.
     */
    private static List<Long> ids(DynamicObject[] found) {
        return Stream.of(found).map(o -> o.getLong("id")).collect(Collectors.toList());
    }
}
