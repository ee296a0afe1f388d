// Stand-in for the Os generator's accessor, which can't be had here: the called members only.
package eb.Os.Generator;

import java.util.ArrayList;
import java.util.List;

import lorlara.tresos.datamodel2.api.model.DCtxt;

/**
 * The Class OsObjectAccessor. Reads the objects configured under the Os module's context.
 */
public class OsObjectAccessor {

	/** The Os module's context. */
	private final DCtxt osCtxt;

	/**
	 * Instantiates a new Os object accessor.
	 * @param osCtxt the Os module's context
	 */
	public OsObjectAccessor(DCtxt osCtxt) {
		this.osCtxt = osCtxt;
	}

	/**
	 * Gets the tasks.
	 * @return the names of the configured tasks, in order
	 */
	public List<String> getTasks() {
		return getNames("OsTask");
	}

	/**
	 * Gets the ISRs.
	 * @return the names of the configured ISRs, in order
	 */
	public List<String> getISRs() {
		return getNames("OsIsr");
	}

	/**
	 * Gets the alarms.
	 * @return the names of the configured alarms, in order
	 */
	public List<String> getAlarms() {
		return getNames("OsAlarm");
	}

	/**
	 * Gets the names of the objects of one container under the Os module's context.
	 * @param container the container name
	 * @return the names, in order
	 */
	private List<String> getNames(String container) {
		List<String> names = new ArrayList<String>();
		for (DCtxt ctxt : osCtxt.getFromSchema(osCtxt.getSchemaPath() + "/" + container)) {
			names.add(ctxt.getName());
		}
		return names;
	}
}
