package kd.taxc.tctb.mservice.packaudit;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Another app calls PackAuditTaskMService to keep the pack audit tasks of orgs. */
public class PackAuditTaskMServiceImplTest {

    @Test
    public void createsAndDeletesPackAuditTasks() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore.get().put("tctb_packaudittask", JSON.parseObject("{'id': 60, 'org': 100}"));

        // save: a task for each org that has none, once
        Map<String, Object> result = DispatchServiceHelper.invokeBizService("taxc", "tctb", "PackAuditTaskMService",
                "syncBaseInitConfig", Arrays.asList(100L, 101L, 101L), "save");
        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals(Arrays.asList(100L, 101L), orgsWithTask());
        // audit (and delete) take the tasks away; another operation leaves them
        DispatchServiceHelper.invokeBizService("taxc", "tctb", "PackAuditTaskMService", "syncBaseInitConfig", Collections.singletonList(100L), "submit");
        assertEquals(Arrays.asList(100L, 101L), orgsWithTask());
        // Audit removes only the listed org's task.
        DispatchServiceHelper.invokeBizService("taxc", "tctb", "PackAuditTaskMService", "syncBaseInitConfig", Collections.singletonList(100L), "audit");
        assertEquals(Collections.singletonList(101L), orgsWithTask());
    }

    private static Object orgsWithTask() {
        // "org.id" reads the id of the referenced org.
        return HostStore.get().loadAll("tctb_packaudittask").stream().map(t -> t.getLong("org.id")).collect(Collectors.toList());
    }
}
