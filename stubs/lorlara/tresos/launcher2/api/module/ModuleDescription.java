// Stand-in for the host tool's API, which can't be had here: the called members only.
package lorlara.tresos.launcher2.api.module;

import java.util.Arrays;
import java.util.List;

/**
 * The Class ModuleDescription. The description of a module and the schema paths of its configuration.
 */
public class ModuleDescription {

	/** The schema paths. */
	private final List<String> schemaPaths;

	/**
	 * Instantiates a new module description.
	 * @param schemaPaths the schema paths of the module's configuration
	 */
	public ModuleDescription(String... schemaPaths) {
		this.schemaPaths = Arrays.asList(schemaPaths);
	}

	/**
	 * Gets the schema paths.
	 * @return the schema paths
	 */
	public List<String> getSchemaPaths() {
		return schemaPaths;
	}
}
