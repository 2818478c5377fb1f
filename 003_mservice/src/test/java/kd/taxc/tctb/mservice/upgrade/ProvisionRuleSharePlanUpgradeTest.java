/*
 * Subclasses the share plan upgrade with one condition and runs it on provision items, rules,
 * plans and share records written by SQL. The upgrade builds one share plan named by the
 * condition, with its zh_CN name, the matching preset rules and the orgs of the existing share. A
 * second run stops without adding anything.
 */
package kd.taxc.tctb.mservice.upgrade;

import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.column;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.sql;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.upgrade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Another app's upgrade gives its conditions; the base builds the preset rules' share plan. */
public class ProvisionRuleSharePlanUpgradeTest {

    /** As the VAT app's upgrade would: the share plan of the preset VAT provision rules. */
    public static class VatSharePlanUpgrade extends ProvisionRuleSharePlanUpgradeMServiceImpl {
        /**
         * Supplies the single condition: number SP-ZZS, its name, and tax type 1001, which selects
         * the provision items the plan covers.
         */
        @Override
        protected List<ProvisionRuleUpgradeCondition> getUpgradeConditions() {
            ProvisionRuleUpgradeCondition condition = new ProvisionRuleUpgradeCondition();
            condition.setNumber("SP-ZZS");
            condition.setName("增值税计提共享方案");
            condition.setTaxtype(Collections.singletonList(1001L));
            return Collections.singletonList(condition);
        }
    }

    @Before
    public void start() {
        UpgradeHost.start();
    }

    @Test
    public void presetRulesAndSharedOrgsMakeOneSharePlan() {
        // Item 500 has tax type 1001 and item 501 has 1002; of item 500's rules only 600 is a
        // system rule, so the plan gets rule 600 alone. Share 800, whose rule is plan 700 of tax
        // type 1001, supplies orgs 10 and 11.
        sql("INSERT INTO t_itp_proviston_item (FID, FTAXTYPE, FTAXSYSTEM) VALUES (500, 1001, 1), (501, 1002, 1)",
                "INSERT INTO t_tctb_jtgz_rules (FID, FPROVISTONITEM, FISSYSTEM) VALUES (600, 500, '1'), (601, 500, '0'), (602, 501, '1')",
                "INSERT INTO t_itp_proviston_plan (FID, FTAXTYPE, FTAXSYSTEM) VALUES (700, 1001, 1)",
                "INSERT INTO t_tctb_jtfashare (FID) VALUES (800)",
                "INSERT INTO t_tctb_jtfashare_rules (FID, FENTRYID, FRULE) VALUES (800, 801, 700)",
                "INSERT INTO t_tctb_jtfashare_orgs (FID, FENTRYID, FORG) VALUES (800, 802, 10), (800, 803, 11)");
        String out = upgrade(VatSharePlanUpgrade.class);
        assertTrue(out, out.contains("success=true log=升级成功"));
        assertEquals(Collections.singletonList("SP-ZZS:增值税计提共享方案:C:1:1"),
                column("SELECT CONCAT(FNUMBER, ':', FNAME, ':', FSTATUS, ':', FENABLE, ':', FCREATORID) FROM t_tctb_jtgz_shareplan"));
        assertEquals(Collections.singletonList("zh_CN:增值税计提共享方案"), column("SELECT CONCAT(FLOCALEID, ':', FNAME) FROM t_tctb_jtgz_shareplan_l"));
        assertEquals(Collections.singletonList("600"), column("SELECT FRULE FROM t_tctb_jtgzshare_rules"));
        assertEquals(Arrays.asList("10", "11"), column("SELECT FORG FROM t_tctb_jtgzshare_orgs ORDER BY FORG"));

        // a share plan of the preset rules exists now: the next run stops and adds nothing
        assertTrue(upgrade(VatSharePlanUpgrade.class).contains("log=共享计提规则数据升级，升级中止，原因：满足终止条件"));
        // The count staying at 1 shows the stop condition kept a second plan from being created.
        assertEquals(Collections.singletonList("1"), column("SELECT COUNT(*) FROM t_tctb_jtgz_shareplan"));
    }
}
