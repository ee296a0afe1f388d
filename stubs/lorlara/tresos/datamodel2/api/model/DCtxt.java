// Stand-in for the host tool's API, which can't be had here: the called members only.
package lorlara.tresos.datamodel2.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DCtxt. A context of the configuration data: a named object of a schema path and the
 * contexts configured under it.
 */
public class DCtxt {

	/** The name of the configured object. */
	private final String name;
	/** The schema path of the configured object. */
	private final String schemaPath;
	/** The contexts configured under this one, in order. */
	private final List<DCtxt> children = new ArrayList<DCtxt>();

	/**
	 * Instantiates a new context.
	 * @param name the name of the configured object
	 * @param schemaPath the schema path of the configured object
	 */
	public DCtxt(String name, String schemaPath) {
		this.name = name;
		this.schemaPath = schemaPath;
	}

	/**
	 * Adds a context under this one.
	 * @param name the name of the configured object
	 * @param schemaPath the schema path of the configured object
	 * @return the new context
	 */
	public DCtxt addChild(String name, String schemaPath) {
		DCtxt child = new DCtxt(name, schemaPath);
		children.add(child);
		return child;
	}

	/**
	 * Gets the name.
	 * @return the name of the configured object
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the schema path.
	 * @return the schema path of the configured object
	 */
	public String getSchemaPath() {
		return schemaPath;
	}

	/**
	 * Gets the contexts of a schema path in this context and all under it.
	 * @param schemaPath the schema path
	 * @return the matching contexts, in order
	 */
	public List<DCtxt> getFromSchema(String schemaPath) {
		List<DCtxt> found = new ArrayList<DCtxt>();
		if (this.schemaPath.equals(schemaPath)) found.add(this);
		for (DCtxt child : children) {
			found.addAll(child.getFromSchema(schemaPath));
		}
		return found;
	}
}
