package lorlara.tresos.Os.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import host.OsPushHost;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The Class OsTracePushOperationTest. Runs the push operation in the framework started by the host stand-in.
 */
public class OsTracePushOperationTest {

	/** Path of the Os module in the written description */
	private static final String MODULE = "/bsw-module-description/bsw-modules/bsw-module[@name='Os']/";
	/** Path of a symbol group's symbols, completed by the group's name */
	private static final String SYMBOLS = MODULE + "symbol-groups/symbol-group[@name='%s']/symbols/symbol";
	/** A symbol as name:lower-upper */
	private static final String SYMBOL = "concat(@name, ':', lower-bound, '-', upper-bound)";
	/** Path of a state group's states, completed by the group's name */
	private static final String STATES = MODULE + "state-groups/state-group[@name='%s']/states/state";
	/** A state as id:name:symbol-group:length */
	private static final String STATE = "concat(@id, ':', @name, ':', @symbol-group, ':', length)";

	/** The host running the plug-in. */
	private static OsPushHost host;

	/**
	 * Starts the framework with the plug-in.
	 * @throws Exception when it fails to start
	 */
	@BeforeClass
	public static void startHost() throws Exception {
		host = new OsPushHost();
	}

	/**
	 * Stops the framework.
	 * @throws Exception when it fails to stop
	 */
	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Tasks, ISRs and alarms become states and symbols beside the static description.
	 * @throws Exception when the written description can't be read
	 */
	@Test
	public void writesStatesAndSymbolsOfConfiguredObjects() throws Exception {
		String os = (String) host.push(OsPushHost.configure("OsTask:Init", "OsIsr:CanRx", "OsTask:Main",
				"OsAlarm:Tick", "OsIsr:LinRx", "OsAlarm:Cyclic", "OsTask:Idle")).getVariable("Os");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(os)));
		assertEquals("Task Isr", list(doc, MODULE + "state-groups/state-group", "@name"));
		assertEquals("0:Init:Os_Task_States:1 1:Main:Os_Task_States:1 2:Idle:Os_Task_States:1",
				list(doc, String.format(STATES, "Task"), STATE));
		assertEquals("0:CanRx:Os_Isr_States:1 1:LinRx:Os_Isr_States:1", list(doc, String.format(STATES, "Isr"), STATE));
		assertEquals("Os_Task_States Os_Isr_States Os_Task_Ids Os_Isr_Ids Os_Alarm_Ids",
				list(doc, MODULE + "symbol-groups/symbol-group", "@name"));
		assertEquals("SUSPENDED:0-0 READY:1-1 RUNNING:2-2 WAITING:3-3", list(doc, String.format(SYMBOLS, "Os_Task_States"), SYMBOL));
		assertEquals("INACTIVE:0-0 ACTIVE:1-1", list(doc, String.format(SYMBOLS, "Os_Isr_States"), SYMBOL));
		assertEquals("Init:0-0 Main:1-1 Idle:2-2", list(doc, String.format(SYMBOLS, "Os_Task_Ids"), SYMBOL));
		assertEquals("CanRx:0-0 LinRx:1-1", list(doc, String.format(SYMBOLS, "Os_Isr_Ids"), SYMBOL));
		assertEquals("Tick:0-0 Cyclic:1-1", list(doc, String.format(SYMBOLS, "Os_Alarm_Ids"), SYMBOL));
	}

	/**
	 * An event without an ECU configuration context is left without the Os description.
	 * @throws Exception when the operation can't be created
	 */
	@Test
	public void leavesOsUnsetWithoutConfigContext() throws Exception {
		assertNull(host.push(null).getVariable("Os"));
	}

	/**
	 * Lists the nodes of a path, each as an expression gives it, separated by spaces.
	 * @param doc the document
	 * @param path the path of the nodes
	 * @param expression the expression giving each node's text
	 * @return the list
	 * @throws Exception when a path or expression is wrong
	 */
	private static String list(Document doc, String path, String expression) throws Exception {
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList nodes = (NodeList) xpath.evaluate(path, doc, XPathConstants.NODESET);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < nodes.getLength(); i++) {
			text.append(i == 0 ? "" : " ").append(xpath.evaluate(expression, nodes.item(i)));
		}
		return text.toString();
	}
}
