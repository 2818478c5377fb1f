/*
 * Drives the tax calendar through one HostRunner command session and checks which day cells of the
 * flexcontent control carry the deadline colour. The store holds an org, a province and city
 * chain, a taxpayer card whose zzs entry is enabled, and a calendar row with dates for May and
 * June. The workbench must be opened and its org set before the calendar opens.
 */
package kd.taxc.tctb.formplugin.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostForms;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The tax calendar in a workbench marks the org's VAT deadline of the month shown. */
public class CalendarPluginTest {

    @Test
    public void marksTheDeadlineOfTheMonthShown() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 1, 'number': 'A01'}"));
        store.put("bd_admindivisionlevel", JSON.parseObject("{'id': 2, 'level': 2}"));
        store.put("bd_admindivision", JSON.parseObject("{'id': 110000, 'name': '北京'}"));
        // The city points to its province through parent, so the card's registeraddress 110100
        // matches the calendar row's city and 110000 matches its province.
        store.put("bd_admindivision", JSON.parseObject("{'id': 110100, 'parent': 110000, 'basedatafield': 2}"));
        store.put("tctb_tax_main", JSON.parseObject("{'id': 80, 'orgid': 1, 'registeraddress': 110100,"
                + " 'categoryentryentity': [{'enable': '1', 'taxtype': 'zzs', 'deadline': 'aysb'}]}"));
        store.put("tpo_tax_calendar", JSON.parseObject("{'id': 90, 'year': '2024', 'entryentity': [{'provinces': 110000,"
                + " 'city': 110100, 'taxtype': '1', 'methods': '2', 'may': '5月20日', 'june': '6月17日'}]}"));
        HostRunner runner = new HostRunner(new PrintStream(new ByteArrayOutputStream()), new File("."));
        runner.execute("open tctb_workbench");
        runner.execute("set org 1");
        runner.execute("open tctb_calendar");
        // A date in May 2024 selects the month shown, so day 0520 is coloured and 0617 is not.
        runner.execute("set datefield 2024-05-08");
        // The control's state is read as text and searched for key and backColor pairs, so these
        // checks depend on that exact formatting.
        String days = HostForms.current().getControl("flexcontent").getState().toString();
        assertTrue(days, days.contains("key=day0520, backColor=#FC8555"));
        assertFalse(days, days.contains("key=day0617, backColor=#FC8555"));

        // flexright moves to June, and the colouring follows: 0617 is now marked and 0520 is
        // cleared.
        runner.execute("click flexright");
        days = HostForms.current().getControl("flexcontent").getState().toString();
        assertTrue(days, days.contains("key=day0617, backColor=#FC8555"));
        assertFalse(days, days.contains("key=day0520, backColor=#FC8555"));
    }
}
