package lorlara.tresos.Os.pushservice;

import org.eclipse.core.runtime.Plugin;

/**
 * The Class OsActivator.
 */
public class OsActivator extends Plugin {

	/** The plugin instance. */
	private static Plugin s_plugin = null;

	/**
	 * Instantiates a new os activator.
	 */
	public OsActivator() {
		// The framework constructs this activator, so the static field holds the most recently
		// created instance for use by static callers.
		s_plugin = this;
	}
	
	/**
	 * Gets the symbolic name.
	 * @return the plugin symbolic name
	 */
	public static String getSymbolicName() {
		// Before any instance exists there is no bundle to ask, so callers get null.
		if (s_plugin != null) {
			return s_plugin.getBundle().getSymbolicName();
		}
		return null;
	}	
}
