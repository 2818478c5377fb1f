/*
 * Drives save, delete and change-bill audit of org group plans through the runner. The shared
 * setup gives two tax orgs: org 100 with levy type czzs and org 101 with hdzs. It also adds an
 * existing plan 90 holding org 100 from 2024-01-01. Each test then adds plans or records and
 * checks the exact output, including several errors reported for one bill.
 */
package kd.taxc.tctb.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.HostStore;

/** Save, delete and change bill audit of org groups (汇总方案) through OrgGroupSaveOp, OrgGroupOp, XOrgGroupAuditOp. */
public class OrgGroupOpTest extends OpTestSupport {

    /**
     * Org rows for 100 (level 1) and 101 (level 2), shared by plans 91 and 93.
     */
    private static final String ROWS = "'orgrow': [{'orgid': 100, 'orgname': '总部', 'level': 1, 'declaration': '2', 'kdqjyqylx': '210'},"
            + " {'orgid': 101, 'orgname': '分部', 'level': 2, 'declaration': '3', 'kdqjyqylx': '311'}]";

    @Before
    public void putOrgs() {
        put("bos_org", "{'id': 100, 'number': 'A01', 'name': '总部'}");
        put("bos_org", "{'id': 101, 'number': 'A02', 'name': '分部'}");
        put("bastax_taxorg", "{'id': 100, 'org': 100, 'istaxpayer': '1', 'status': '1'}");
        put("bastax_taxorg", "{'id': 101, 'org': 101, 'istaxpayer': '1', 'status': '1'}");
        // Org 100's qysds row pairs jmqy with czzs, a combination the save accepts.
        put("tctb_tax_main", "{'id': 50, 'orgid': 100, 'taxorg': 100, 'taxationsys': 1,"
                + " 'categoryentryentity': [{'taxtype': 'qysds', 'residenttype': 'jmqy', 'levytype': 'czzs'}]}");
        // Org 101's qysds row pairs jmqy with hdzs, which causes the 分部 refusal in later saves.
        put("tctb_tax_main", "{'id': 51, 'orgid': 101, 'taxorg': 101, 'taxationsys': 1,"
                + " 'categoryentryentity': [{'taxtype': 'zzs'}, {'taxtype': 'qysds', 'residenttype': 'jmqy', 'levytype': 'hdzs'}]}");
        // Plan 90 has no end date, so any later plan naming org 100 overlaps it.
        put("tctb_org_group_latest", "{'id': 90, 'number': 'G1', 'name': '所得税汇总', 'taxtype': 'qysds', 'status': 'A',"
                + " 'effectdate': '2024-01-01', 'orgrow': [{'orgid': 100, 'orgname': '总部', 'level': 1, 'declaration': '2', 'kdqjyqylx': '100'}]}");
    }

    @Test
    public void saveChecksPlanAndOrgs() throws Exception {
        assertEquals("success: true, ids: [90]\n", run("op tctb_org_group_latest save 90"));
        put("tctb_org_group_latest", "{'id': 91, 'number': 'G2', 'name': '所得税汇总二', 'taxtype': 'qysds', 'effectdate': '2024-07-01', "
                + ROWS + "}");
        // Both errors come back for one bill: org 100 clashes with plan 90 and org 101 is refused
        // for its levy type.
        assertEquals("success: false, ids: []\nerror: 当前汇总方案有效期2024-07-01至null内，组织（总部）在方案（所得税汇总）中已被配置，请勿重复配置\n"
                + "error: 分部为居民企业核定征收，不允许设置汇总方案。\n",
                run("op tctb_org_group_latest save 91"));
        // Removing plan 90 leaves only the levy-type error for plan 91.
        HostStore.get().delete("tctb_org_group_latest", 90L);
        assertEquals("success: false, ids: []\nerror: 分部为居民企业核定征收，不允许设置汇总方案。\n", run("op tctb_org_group_latest save 91"));
        // Effective on the 2nd and no org rows, which yields two errors.
        put("tctb_org_group_latest", "{'id': 92, 'number': 'G3', 'name': '所得税汇总三', 'taxtype': 'qysds', 'effectdate': '2024-07-02'}");
        assertEquals("success: false, ids: []\nerror: 有效时间起只能为月度1号，请重新选择。\n"
                + "error: 请先添加汇总组织。\n", run("op tctb_org_group_latest save 92"));
    }

    @Test
    public void deleteRefusesAPlanInUse() throws Exception {
        // A taxpayer record for org 100 of type qysds_zjg marks plan 90 as in use.
        put("tcvat_nsrxx", "{'id': 60, 'org': 100, 'type': 'qysds_zjg'}");
        assertEquals("success: false, ids: []\nerror: 已使用方案不能删除\n", run("op tctb_org_group_latest delete 90"));
        HostStore.get().delete("tcvat_nsrxx", 60L);
        assertEquals("success: true, ids: [90]\n", run("op tctb_org_group_latest delete 90"));
        assertFalse(HostStore.get().exists("tctb_org_group_latest", 90L));
        // replace changes only org 100's row, since org 101's declaration is '3'.
        put("tctb_org_group_latest", "{'id': 93, 'number': 'G4', 'name': '分部汇总', 'taxtype': 'qysds', 'status': 'A', 'effectdate': '2024-01-01', "
                + ROWS.replace("'declaration': '2'", "'declaration': '1'") + "}");
        // A qysds_fzjg record for the member org 101 also blocks deleting plan 93.
        put("tcvat_nsrxx", "{'id': 61, 'org': 101, 'type': 'qysds_fzjg'}");
        assertEquals("success: false, ids: []\nerror: 已使用方案不能删除\n", run("op tctb_org_group_latest delete 93"));
    }

    @Test
    public void changeBillAuditChecksTheChange() throws Exception {
        // The change bill points at plan 90 through sourcebillid.
        String bill = "'number': 'G1', 'name': '所得税汇总', 'taxtype': 'qysds', 'sourcebillid': 90, 'effectdate': '2024-01-01',"
                + " 'orgrow': [{'orgid': 100, 'orgname': '总部', 'level': 1, 'declaration': '2', 'kdqjyqylx': '100'}]";
        put("tctb_xorg_group", "{'id': 95, 'status': 'B', " + bill + "}");
        // Without changereason the audit is refused.
        assertEquals("success: false, ids: []\nerror: 请输入变更原因\n", run("op tctb_xorg_group audit 95"));
        put("tctb_xorg_group", "{'id': 95, 'status': 'B', 'changereason': '调整', " + bill + "}");
        assertEquals("success: true, ids: [95]\n", run("op tctb_xorg_group audit 95"));
        // A passed audit moves the change bill to status C.
        assertEquals("C", HostStore.get().load("tctb_xorg_group", 95L).getString("status"));
    }
}
