/*
 * Builds reminder rules in memory and runs the data sources that MessageFilterDataSourceFactory
 * returns for each remind type. It checks three things: which orgs' rows a rule finds, who
 * receives the message, and what reminder DTOs are built. The @Before method stores two orgs, two
 * users with common role 31 (one per org), and business role 41, which is bound to org 100 and
 * held by user 23. Each test adds its own data rows and builds its rule with the rule helper.
 */
package kd.taxc.tctb.business.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Other apps build reminder tasks through the data sources that the factory gives by remind type. */
public class MessageFilterDataSourceTest {

    private final HostStore store = HostStore.get();

    @Before
    public void putOrgsAndUsers() {
        HostRunner.start(1L, 100L, "tctb");
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01', 'name': '总部'}"));
        store.put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A02', 'name': '分公司'}"));
        store.put("perm_userrole", JSON.parseObject("{'id': 1, 'user': 21, 'org': 100, 'role': 31}"));
        store.put("perm_userrole", JSON.parseObject("{'id': 2, 'user': 22, 'org': 101, 'role': 31}"));
        store.put("perm_bizrole", JSON.parseObject("{'id': 41, 'bizroleorg': [{'org': 100}]}"));
        store.put("perm_userbizrole", JSON.parseObject("{'id': 3, 'user': 23, 'bizrole': 41}"));
    }

    /** A reminder rule as the calling app passes it: one rule row on a table, receivers by role. */
    private DynamicObject rule(String type, String table, String condition, String roletype, String role) {
        // The rule's table is entity object 60, which carries the given table name.
        store.put("bos_entityobject", JSON.parseObject("{'id': 60, 'name': '" + table + "'}"));
        // The rule is built in memory and never stored. Its id, 50, comes back as the DTO's task
        // id.
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("tctb_remind_rule");
        task.set("id", 50L);
        task.set("remindtype", type);
        task.set("roletype", roletype);
        DynamicObject row = task.getDynamicObjectCollection("ruleentryentity").addNew();
        row.set("table", store.reference("bos_entityobject", 60L));
        row.set("conditionjson", condition);
        // User 20 is always copied in. This is why 20 is among the receivers in every check.
        task.getDynamicObjectCollection("ccuser").addNew().set("fbasedataid", store.reference("bos_user", 20L));
        // The role collection is chosen by the caller. Its single role is 31 when roletype is
        // "common" and 41 otherwise.
        task.getDynamicObjectCollection(role).addNew().set("fbasedataid", store.reference("perm_role", "common".equals(roletype) ? 31L : 41L));
        return task;
    }

    @Test
    public void declarationRemindersOfOrgsWithUndeclaredPastPeriods() {
        // The factory maps a remind type to its data source. An unknown type like "JSLTX" must
        // throw a RuntimeException with the message checked below.
        assertTrue(MessageFilterDataSourceFactory.createHandler("SBLTX") instanceof NssbMessageFilterDataSourceImpl);
        try {
            MessageFilterDataSourceFactory.createHandler("JSLTX");
            fail("an unknown remind type has no data source");
        } catch (RuntimeException e) {
            assertEquals("对应的接口没有实现", e.getMessage());
        }
        store.put("bd_taxcategory", JSON.parseObject("{'id': 70, 'name': '增值税'}"));
        // The period ends 10 days ago, so it falls inside the rule's 30-day window.
        LocalDate ended = LocalDate.now().minusDays(10);
        store.put("bdtaxr_taxable_listing", JSON.parseObject("{'id': 1, 'org': 100, 'taxcatetory': 70, 'skssqq': '" + ended.withDayOfMonth(1) + "',"
                + " 'skssqz': '" + ended + "', 'sbbno': 'SBB01', 'draftstatus': '1', 'declarestatus': '0', 'paystatus': '0'}"));
        // Row 2 of org 101 has declarestatus '2', so the rule's '0' condition drops it.
        store.put("bdtaxr_taxable_listing", JSON.parseObject("{'id': 2, 'org': 101, 'skssqz': '" + ended + "', 'declarestatus': '2'}"));
        // Row 3 of org 101 is undeclared, but its period ended in 2020, outside the window, so org
        // 101 gets no entry.
        store.put("bdtaxr_taxable_listing", JSON.parseObject("{'id': 3, 'org': 101, 'skssqz': '2020-01-31', 'declarestatus': '0'}"));
        // undeclared, and the period ended in the last 30 days ("最近N天" -30: from 30 days before now)
        DynamicObject task = rule("DGLTX", "bdtaxr_taxable_listing", "{'filterRow': [{'fieldName': 'declarestatus', 'compareType': '67',"
                + " 'value': [{'value': '0'}], 'logic': 'and'}, {'fieldName': 'skssqz', 'compareType': '40', 'value': [{'value': '-30'}]}]}",
                "common", "commsysrole");
        IMessageFilterDataSource source = MessageFilterDataSourceFactory.createHandler("DGLTX");

        Map<Long, Map<String, List<DynamicObject>>> found = source.filterDataSource(task);
        assertEquals(new HashSet<>(Arrays.asList(100L)), found.keySet());
        // The receivers are copied user 20 plus user 21, who holds common role 31 in org 100. User
        // 22 holds the same role only in org 101.
        assertEquals(new HashSet<>(Arrays.asList(20L, 21L)), source.getMessageReceiver(100L, task));
        List<? super RemindTaskRequest> dtos = source.buildRemindTaskDto(100L, task, found.get(100L));
        RemindTaskDto dto = (RemindTaskDto) dtos.get(0);
        assertEquals(1, dtos.size());
        // Status codes are shown as names: draftstatus '1' as 已生成, declarestatus '0' as 未申报 and
        // paystatus '0' as 未缴款.
        assertEquals(Arrays.asList(50L, "DGLTX", "总部", "增值税", ended.withDayOfMonth(1).toString(), ended.toString(), "SBB01", "已生成", "未申报", "未缴款"),
                Arrays.asList(dto.getTaskId(), dto.getRemindType(), dto.getOrgName(), dto.getTaxtype(), dto.getSkssqq(),
                        dto.getSkssqz(), dto.getSbbBillno(), dto.getDraftStatusName(), dto.getSbbStatusName(), dto.getPayStatusName()));
    }

    @Test
    public void riskRemindersOfConsecutiveZeroOrNegativeMonths() {
        // Results are dated in the current year, so the rule's startdate window of -366 days
        // tracks the run date.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        store.put("tctrc_risk", JSON.parseObject("{'id': 80, 'number': 'R01', 'name': '连续零申报'}"));
        // Each triple is org, month and result. For org 100, March (0) and April (-5) are
        // consecutive non-positive months, July (0) stands alone, and August (12) is positive. Org
        // 101 has only May (0). Ids are assigned 1 to 5 in this order.
        String[][] results = {{"100", "03", "0"}, {"100", "04", "-5"}, {"100", "07", "0"}, {"100", "08", "12"}, {"101", "05", "0"}};
        for (int i = 0; i < results.length; i++) {
            String[] r = results[i];
            store.put("tctrc_risk_run_result", JSON.parseObject("{'id': " + (i + 1) + ", 'runorg': " + r[0] + ", 'risk': 80, 'startdate': '"
                    + year + "-" + r[1] + "-01', 'enddate': '" + year + "-" + r[1] + "-28', 'result': " + r[2] + "}"));
        }
        DynamicObject task = rule("FXLTX", "tctrc_risk_run_result", "{'filterRow': [{'fieldName': 'risk.number', 'compareType': '67',"
                + " 'value': [{'value': 'R01'}], 'logic': 'and'}, {'fieldName': 'startdate', 'compareType': '40', 'value': [{'value': '-366'}]}]}",
                "biz", "bizsysrole");
        IMessageFilterDataSource source = MessageFilterDataSourceFactory.createHandler("FXLTX");

        Map<Long, Map<String, List<DynamicObject>>> found = source.filterDataSource(task);
        // March and April follow each other; July stands alone; 101's single month is no risk
        assertEquals(Arrays.asList(1L, 2L), found.get(100L).get("tctrc_risk_run_result").stream()
                .map(r -> r.getLong("id")).collect(Collectors.toList()));
        // Org 101 still appears in the result, with an empty list for the table.
        assertTrue(found.get(101L).get("tctrc_risk_run_result").isEmpty());
        // Business role 41 is bound to org 100 and held by user 23, so 23 joins copied user 20.
        assertEquals(new HashSet<>(Arrays.asList(20L, 23L)), source.getMessageReceiver(100L, task));
        // the business role is not one of 101's: only the copied user, in both data sources
        assertEquals(new HashSet<>(Arrays.asList(20L)), source.getMessageReceiver(101L, task));
        // The SBLTX data source gives the same single receiver for this business-role rule.
        assertEquals(new HashSet<>(Arrays.asList(20L)), MessageFilterDataSourceFactory.createHandler("SBLTX").getMessageReceiver(101L, task));
        List<? super RemindTaskRequest> dtos = source.buildRemindTaskDto(100L, task, found.get(100L));
        // The second DTO is April's, and its remind type is shown as a name rather than the code.
        RiskReminderTaskDto dto = (RiskReminderTaskDto) dtos.get(1);
        assertEquals(Arrays.asList(2, "风险类提醒", "A01", year + "-04-01", "连续零申报", "R01"), Arrays.asList(dtos.size(),
                dto.getRemindType(), dto.getOrgNumber(), dto.getSkssqq(), dto.getRiskName(), dto.getRiskNumber()));
    }

    @Test
    public void remindTypesByNumber() {
        store.put("tctb_remind_assist", JSON.parseObject("{'id': 1, 'number': 'DGLTX', 'name': '待申报提醒'}"));
        store.put("tctb_remind_assist", JSON.parseObject("{'id': 2, 'number': 'FXLTX', 'name': '风险类提醒'}"));
        // getRemindTypes maps each number to its name. The TreeMap sorts the keys so the string is
        // stable.
        assertEquals("{DGLTX=待申报提醒, FXLTX=风险类提醒}", new TreeMap<>(RemindAssistService.getRemindTypes()).toString());
    }
}
