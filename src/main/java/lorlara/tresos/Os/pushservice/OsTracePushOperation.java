package lorlara.tresos.Os.pushservice;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractConfigurablePushOperation;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractPushEvent;

import eb.Os.Generator.OsObjectAccessor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Class OsTracePushOperation. Reads the Os configuration from the DCtxt and
 * appends symbol and state information for tasks, ISRs and alarms to the Os
 * description loaded from the Xml file.
 */
public class OsTracePushOperation extends AbstractConfigurablePushOperation {

	/** Name of ECU Config Context variable in the AbstractPushEvent environment */
	private static final String ECU_CONFIG_CONTEXT = "ECUConfigContext";
	/** Relative path of the Xml file with the Os states definition */
	private static final String RESOURCES_OS_XML = "resources/Os.xml";
	/** Workspace name of the OS configuration module */
	private static final String MODULE_OS = "Os";
	/** State group name of configuration object type of tasks */
	private static final String STATEGROUP_TASKS = "Task";
	/** State group name of configuration object type of ISRs */
	private static final String STATEGROUP_ISRS = "Isr";
	/** Naming of generated IDs symbols group */
	private static final String SYMBOL_OS_TASK_IDS = "Os_Task_Ids";
	/** Name of the symbol group referenced by Task states */
	private static final String SYMBOL_OS_TASK = "Os_Task_States";
	/** Naming of generated IDs symbols group */
	private static final String SYMBOL_OS_ISR_IDS = "Os_Isr_Ids";	
	/** Name of the symbol group referenced by ISR states */
	private static final String SYMBOL_OS_ISR = "Os_Isr_States";
	/** Naming of generated IDs symbols group */
	private static final String SYMBOL_OS_ALARM_IDS = "Os_Alarm_Ids";
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doInvoke(AbstractPushEvent event) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DataInputStream is = null;
		try {
			Bundle bundle = Platform.getBundle(OsActivator.getSymbolicName());
			URL url = FileLocator.find(bundle, new Path(RESOURCES_OS_XML), null);
			// FileLocator.find returns null when the bundle has no such entry; failing here stops
			// the operation before the event is touched.
			if (url == null) throw new Exception("Static description of Os functions and states not found.");		
			
			is = new DataInputStream(url.openStream());
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(is);
			// Absent or wrongly typed variables surface as exceptions in getOsDCtxt or here; the
			// outer catch absorbs them.
			ECUConfigContext ecuConfigContext = (ECUConfigContext) event.getVariable(ECU_CONFIG_CONTEXT);
			DCtxt dctxt = getOsDCtxt(ecuConfigContext);
			// Only a null first element reaches this check; an empty context or module list fails
			// earlier with IndexOutOfBoundsException.
			if (dctxt == null) throw new Exception("ECU context cannot be retrieved.");
			
			OsObjectAccessor osAccessor = null;
			try {
				osAccessor = new OsObjectAccessor(dctxt);	
			} catch (Exception e) { // in case of access failure, abort
				throw new Exception("Os accessor cannot be retrieved.", e);
			}
			
			// Call order fixes the order of appended groups and elements in the output. Each kind
			// numbers its own objects from 0, so a task and an ISR can share an id.
			addOsTasks(osAccessor, doc);
			addOsIsrs(osAccessor, doc);
			addOsAlarms(osAccessor, doc);
			
			// Output formatting
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Indentation changes only how the stored string looks, not its content.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);			
			String xmlString = result.getWriter().toString();
			
			// store the resulting xml in the event variable
			event.setVariable(MODULE_OS, xmlString);
		} catch (Exception e) {
			// Any failure ends here, so the "Os" event variable is set only when every step above
			// succeeded.
			e.printStackTrace();
		} finally {
			// A close failure is ignored because the document has already been parsed or the
			// operation has already failed.
			if (is != null) try { is.close(); } catch (IOException e) { } 
		}
	}
	

	/**
	 * Reads OS alarms from configuration and adds them to the xml document
	 * 
	 * @param osAccessor
	 *            the accessor which retrieves the Os configuration
	 * @param doc
	 *            the xml document
	 */	
	private void addOsAlarms(OsObjectAccessor osAccessor, Document doc) {
		// Alarms get symbols only and no states, so there is no state group for them.
		int symbolId = 0;
		List<String> alarmList = osAccessor.getAlarms();
		for (String alarmName : alarmList) {
			addSymbol(doc, SYMBOL_OS_ALARM_IDS, alarmName, symbolId, symbolId);
			symbolId++;
		}
	}


	/**
	 * Reads OS ISRs from configuration and adds them to the xml document
	 * 
	 * @param osAccessor
	 *            the accessor which retrieves the Os configuration
	 * @param doc
	 *            the xml document
	 */
	private void addOsIsrs(OsObjectAccessor osAccessor, Document doc) {
		int stateId = 0;
		List<String> isrList = osAccessor.getISRs();
		for (String isrName : isrList) {
			// State length is 1 for every ISR, and each state points to the shared ISR symbol
			// group by name.
			addState(doc, STATEGROUP_ISRS, stateId, isrName,  1, SYMBOL_OS_ISR);
			addSymbol(doc, SYMBOL_OS_ISR_IDS, isrName, stateId, stateId);
			stateId++;
		}
	}	
	
	
	/**
	 * Reads OS tasks from configuration and adds them to the xml document
	 * 
	 * @param osAccessor
	 *            the accessor which retrieves the Os configuration
	 * @param doc
	 *            the xml document
	 */
	private void addOsTasks(OsObjectAccessor osAccessor, Document doc) {
		int stateId = 0;
		List<String> taskList = osAccessor.getTasks();
		for (String taskName : taskList) {
			// The same counter drives the state id and the symbol bounds, so state 2 maps to
			// symbol bounds 2..2.
			addState(doc, STATEGROUP_TASKS, stateId, taskName,  1, SYMBOL_OS_TASK);
			addSymbol(doc, SYMBOL_OS_TASK_IDS, taskName, stateId, stateId);
			stateId++;
		}
	}


	/**
	 * Adds the symbol to the xml document specified by symbolGroupName, symbolName and specified values
	 * 
	 * @param doc
	 *            the document
	 * @param symbolGroupName
	 *            the symbol group name
	 * @param symbolName
	 *            the symbol name
	 * @param upper
	 *            the upper bound of symbol
	 * @param lower
	 *            the lower bound of symbol
	 */
	private static void addSymbol(Document doc, String symbolGroupName, String symbolName, long upper, long lower) {
		// The XPath lookup and any missing containers are rebuilt on every call, so repeated calls
		// append into the one group of a given name.
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// The resource must have a bsw-module named "Os" under the document root; every later
			// lookup is relative to that element.
			Element moduleOs = (Element) xpath.evaluate("bsw-module-description/bsw-modules/bsw-module[@name='"+MODULE_OS+"']" , doc, XPathConstants.NODE);
			Node symbolGroups = (Node) xpath.evaluate("symbol-groups", moduleOs, XPathConstants.NODE);
			if (symbolGroups == null) // bsw-module - symbol-groups
				symbolGroups = moduleOs.appendChild(doc.createElement("symbol-groups"));  
			
			// Group names are inserted into a double-quoted XPath literal, so they must not
			// contain a double quote. Symbol names go through setAttribute and have no such limit.
			Node symbolGroup = (Node) xpath.evaluate("symbol-group[@name=\""+symbolGroupName+"\"]", symbolGroups, XPathConstants.NODE); // bsw-module - symbol-groups - symbol-group 
			if (symbolGroup == null) { // bsw-module - symbol-groups - symbol-group 
				Element symbolGroupElement = doc.createElement("symbol-group");
				symbolGroupElement.setAttribute("name", symbolGroupName);
				symbolGroup = symbolGroups.appendChild(symbolGroupElement);
			} 
			
			Node symbols = (Node) xpath.evaluate("symbols", symbolGroup, XPathConstants.NODE); // bsw-module - symbol-groups - symbol-group - symbols
			if (symbols == null) {
				Element symbolsElement = doc.createElement("symbols");
				symbols = symbolGroup.appendChild(symbolsElement);
			}
			
			// Symbols are only ever appended, so a duplicate name yields two symbol elements in
			// the same group.
			Element symbolElement = doc.createElement("symbol");
			symbolElement.setAttribute("name", symbolName);
			Node symbol = symbols.appendChild(symbolElement); // bsw-module - symbol-groups - symbol-group - symbols - symbol
			
			// Callers pass the same value as both bounds, so each symbol covers exactly one value,
			// for example lower-bound 3 and upper-bound 3.
			Element lowerElement = doc.createElement("lower-bound");
			symbol.appendChild(lowerElement); // bsw-module - symbol-groups - symbol-group - symbols - symbol - lower-bound
			lowerElement.setTextContent(Long.toString(lower));
			Element upperElement = doc.createElement("upper-bound");
			symbol.appendChild(upperElement); // bsw-module - symbol-groups - symbol-group - symbols - symbol - upper-bound
			upperElement.setTextContent(Long.toString(upper));
		} catch (XPathExpressionException e) {
			// An expression error skips this one symbol and lets the caller go on with the
			// remaining objects.
			e.printStackTrace();
		}
	}

	/**
	 * Adds the state to the xml document specified by stateGroupName, stateId, stateName, stateLength, symbolRef
	 * 
	 * @param doc
	 *            the document
	 * @param stateGroupName
	 *            the state group name
	 * @param stateId
	 *            the state id
	 * @param stateName
	 *            the state name
	 * @param stateLength
	 *            the state length
	 * @param symbolRef
	 *            the symbol ref
	 */
	private static void addState(Document doc, String stateGroupName, int stateId, String stateName, int stateLength, String symbolRef) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			Element moduleOs = (Element) xpath.evaluate("bsw-module-description/bsw-modules/bsw-module[@name='"+MODULE_OS+"']" , doc, XPathConstants.NODE);
			Node stateGroups = (Node) xpath.evaluate("state-groups", moduleOs, XPathConstants.NODE);
			if (stateGroups == null)
				stateGroups = moduleOs.appendChild(doc.createElement("state-groups"));  
			
			// As with symbols, the state group is found by name or created once and then reused.
			Node stateGroup = (Node) xpath.evaluate("state-group[@name=\""+stateGroupName+"\"]", stateGroups, XPathConstants.NODE); // bsw-module - state-groups - state-group 
			if (stateGroup == null) {
				Element stateGroupElement = doc.createElement("state-group");
				stateGroupElement.setAttribute("name", stateGroupName);
				stateGroup = stateGroups.appendChild(stateGroupElement);
			} 
			
			Node states = (Node) xpath.evaluate("states", stateGroup, XPathConstants.NODE); // bsw-module - state-groups - state-group - states
			if (states == null) {
				Element statesElement = doc.createElement("states");
				states = stateGroup.appendChild(statesElement);
			}			

			Element stateElement = doc.createElement("state");
			stateElement.setAttribute("id", Integer.toString(stateId));
			stateElement.setAttribute("name", stateName);
			stateElement.setAttribute("symbol-group", symbolRef);
			Node state = states.appendChild(stateElement);
			
			Element length = doc.createElement("length");
			state.appendChild(length);
			length.setTextContent(Integer.toString(stateLength));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the first configuration context of the Os module found via its first schema path.
	 * 
	 * @param ecuConfigContext
	 *            the ECU configuration context
	 * 
	 * @return the Os ECU configuration context
	 */
	private DCtxt getOsDCtxt(ECUConfigContext ecuConfigContext) {
		// Only the first Os module description, its first schema path and the first matching
		// context are used.
		List<DCtxt> ctxt = ecuConfigContext
				.getDCtxt()
				.getFromSchema(
						ecuConfigContext.getModuleDescriptions(MODULE_OS).get(0).getSchemaPaths().get(0));
		return ctxt.get(0);
	}
}
