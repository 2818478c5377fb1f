/*
 * Builds one org with a tax org, a province-level division and a tctb_tax_main record, then checks
 * TaxInfoUtil's org lookup and its validators. Each validator returns an Optional message when a
 * rule is broken. The main record is built to break three rules at once: its tax org entry has no
 * tax number, its register address is a province while a zzs card is enabled, and financial
 * statements are on without a period.
 */
package kd.taxc.tctb.business.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Optional;
import java.util.TreeMap;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The tax info pages and other apps check a taxpayer's data through TaxInfoUtil. */
public class TaxInfoUtilTest {

    @Test
    public void readsOrgsAndChecksTaxMainInfo() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01', 'name': '总部', 'parent': 0}"));
        store.put("bd_taxationsys", JSON.parseObject("{'id': 1, 'number': 'CHN'}"));
        store.put("bastax_taxorg", JSON.parseObject("{'id': 100, 'org': 100, 'entryentity': [{'entry_taxationsys': 1,"
                + " 'entry_taxpayer': '总部公司'}]}"));
        // Division 440000 is level 1, neither a city nor a leaf, which is what the zzs address
        // check rejects.
        store.put("bd_admindivision", JSON.parseObject("{'id': 440000, 'number': '440000', 'level': '1', 'iscity': false, 'isleaf': false}"));
        DynamicObject main = store.put("tctb_tax_main", JSON.parseObject("{'id': 1, 'orgid': 100, 'taxationsys': 1,"
                + " 'registeraddress': '440000', 'financialstatement': true, 'categoryentryentity': [{'taxtype': 'zzs', 'enable': '1'}]}"));

        // A TreeMap sorts the keys, so the printed order is fixed whatever map the lookup returns.
        assertEquals("{name=总部, number=A01}", new TreeMap<>(TaxInfoUtil.getInfoByOrgIdFromErp("100", "number", "name")).toString());
        // For status B, delete and unaudit return messages, while audit returns the empty string,
        // which means it is allowed.
        assertEquals(Arrays.asList("只有暂存状态的数据才允许删除。", "", "单据状态是已审核的数据才能反审核。"), Arrays.asList(
                TaxInfoUtil.validateBillstatus("delete", "B"), TaxInfoUtil.validateBillstatus("audit", "B"),
                TaxInfoUtil.validateBillstatus("unaudit", "B")));
        assertEquals(Optional.of("请在税务组织信息弹窗维护税号。"), TaxInfoUtil.checkTaxOrgVolid(main));
        assertEquals(Optional.of("增值税税种卡片已启用，“注册登记区域”应具体到市"), TaxInfoUtil.validateRegisterAdressForzzs(main));
        assertEquals(Optional.of("财务报表报送为“是”时，财务报表申报期限不为空。"), TaxInfoUtil.validateFinancetaxperiodMustInput(main));
        // The same main object is changed in place; setting a period clears the third rule.
        main.set("financetaxperiod", "month");
        assertFalse(TaxInfoUtil.validateFinancetaxperiodMustInput(main).isPresent());
    }
}
