/*
 * Parses the XML from generateConfig with the JDK DOM parser and checks the name attributes of its
 * queue elements.
 */
package kd.taxc.tctb.business.mq.server;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** The MQ host reads the app's consumer configuration from ConsumerRegistryService. */
public class ConsumerRegistryServiceTest {

    @Test
    public void configDeclaresTheQueuesTheCodeSendsTo() throws Exception {
        String xml = new ConsumerRegistryService().generateConfig();
        NodeList queues = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("queue");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < queues.getLength(); i++) {
            // Names are collected in document order, so the assertion also fixes the order of the
            // three queues.
            names.add(queues.item(i).getAttributes().getNamedItem("name").getNodeValue());
        }
        assertEquals(Arrays.asList("taxc.common.declare.statistics", "taxc.tctb.sfzhd.compare", "taxc.tctb.sfzhd.convert"), names);
    }
}
