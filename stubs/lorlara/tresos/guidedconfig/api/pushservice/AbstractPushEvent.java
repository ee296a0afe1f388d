// Stand-in for the host tool's API, which can't be had here: the called members only.
package lorlara.tresos.guidedconfig.api.pushservice;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class AbstractPushEvent. A push event and its named variables.
 */
public abstract class AbstractPushEvent {

	/** The variables of the event by name. */
	private final Map<String, Object> variables = new HashMap<String, Object>();

	/**
	 * Gets a variable.
	 * @param name the variable name
	 * @return the value, or null when the variable is not set
	 */
	public Object getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * Sets a variable.
	 * @param name the variable name
	 * @param value the value
	 */
	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}
}
