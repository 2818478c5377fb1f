/*
 * Opens tctb_pdm on two stored records, the second a child of the first, and checks the treeview's
 * nodes and then the model after a node is clicked.
 */
package kd.taxc.tctb.formplugin.org;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostForms;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The tree form shows its records as a tree; a node clicked shows its record. */
public class PdmPlauginTest {

    @Test
    public void nodeClickedShowsItsRecord() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore.get().put("tctb_pdm", JSON.parseObject("{'id': 1, 'number': 'P1', 'name': '根'}"));
        HostStore.get().put("tctb_pdm", JSON.parseObject("{'id': 2, 'number': 'P2', 'name': '子', 'parent': 1}"));
        HostRunner runner = new HostRunner(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"), new File("."));
        runner.execute("open tctb_pdm");
        // Nodes are rendered as id and name with children in brackets, so record 2 under record 1
        // reads '1 根 [2 子]'.
        assertEquals("1 根 [2 子]", HostForms.current().getControl("treeview").getState().get("nodes"));
        runner.execute("click treeview 2");
        // Clicking node 2 loads that record into the model, so number becomes P2.
        assertEquals("P2", HostForms.current().getModel().getValue("number"));
    }
}
