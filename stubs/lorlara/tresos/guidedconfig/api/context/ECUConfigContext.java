// Stand-in for the host tool's API, which can't be had here: the called members only.
package lorlara.tresos.guidedconfig.api.context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.launcher2.api.module.ModuleDescription;

/**
 * The Class ECUConfigContext. The configuration data of an ECU and the descriptions of its modules.
 */
public class ECUConfigContext {

	/** The configuration data. */
	private final DCtxt dctxt;
	/** The module descriptions by module name. */
	private final Map<String, List<ModuleDescription>> moduleDescriptions;

	/**
	 * Instantiates a new ECU configuration context.
	 * @param dctxt the configuration data
	 * @param moduleDescriptions the module descriptions by module name
	 */
	public ECUConfigContext(DCtxt dctxt, Map<String, List<ModuleDescription>> moduleDescriptions) {
		this.dctxt = dctxt;
		this.moduleDescriptions = moduleDescriptions;
	}

	/**
	 * Gets the configuration data.
	 * @return the root context of the configuration data
	 */
	public DCtxt getDCtxt() {
		return dctxt;
	}

	/**
	 * Gets the descriptions of a module.
	 * @param moduleName the module name
	 * @return the module's descriptions, empty when the module is unknown
	 */
	public List<ModuleDescription> getModuleDescriptions(String moduleName) {
		return moduleDescriptions.getOrDefault(moduleName, Collections.<ModuleDescription>emptyList());
	}
}
