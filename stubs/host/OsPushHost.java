// Stand-in for the host tool, which can't be had here: it runs the plug-in in the Eclipse runtime
// and does the host's part, configuring the Os module and invoking the push operation.
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractConfigurablePushOperation;
import lorlara.tresos.guidedconfig.api.pushservice.AbstractPushEvent;
import lorlara.tresos.launcher2.api.module.ModuleDescription;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The Class OsPushHost. Starts Equinox with the runtime bundles and the plug-in, and invokes the
 * plug-in's push operation on a configuration given as Type:Name objects.
 */
public class OsPushHost {

	/** The host packages that the plug-in imports from the framework's class path. */
	private static final String HOST_PACKAGES = "eb.Os.Generator,lorlara.tresos.datamodel2.api.model,"
			+ "lorlara.tresos.guidedconfig.api.context,lorlara.tresos.guidedconfig.api.pushservice,"
			+ "lorlara.tresos.launcher2.api.module";
	/** Schema path of the Os module's configuration */
	private static final String SCHEMA_OS = "/Os";

	/** The running framework. */
	private final Framework framework;
	/** The push operation's class, loaded through the plug-in's bundle. */
	private final Class<?> operationClass;

	/**
	 * Starts the framework, the runtime bundles from target/bundles and the plug-in from target/classes.
	 * @throws Exception when the framework or a bundle fails to start
	 */
	public OsPushHost() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/osgi");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (File jar : new File("target/bundles").listFiles()) {
			bundles.add(context.installBundle(jar.toURI().toString()));
		}
		Bundle plugin = context.installBundle("reference:" + new File("target/classes").toURI());
		bundles.add(plugin);
		for (Bundle bundle : bundles) {
			bundle.start();
		}
		operationClass = plugin.loadClass("lorlara.tresos.Os.pushservice.OsTracePushOperation");
	}

	/**
	 * Builds the configuration of an Os module.
	 * @param objects the configured objects, each as OsTask:NAME, OsIsr:NAME or OsAlarm:NAME
	 * @return the ECU configuration context
	 */
	public static ECUConfigContext configure(String... objects) {
		DCtxt root = new DCtxt("", "");
		DCtxt os = root.addChild("Os", SCHEMA_OS);
		for (String object : objects) {
			String[] typeAndName = object.split(":", 2);
			os.addChild(typeAndName[1], SCHEMA_OS + "/" + typeAndName[0]);
		}
		return new ECUConfigContext(root, Collections.singletonMap("Os", Collections.singletonList(new ModuleDescription(SCHEMA_OS))));
	}

	/**
	 * Invokes a new push operation of the plug-in.
	 * @param ecuConfigContext the ECU configuration context, or null for an event without one
	 * @return the event after the operation
	 * @throws Exception when the operation can't be created
	 */
	public AbstractPushEvent push(ECUConfigContext ecuConfigContext) throws Exception {
		AbstractPushEvent event = new AbstractPushEvent() { };
		if (ecuConfigContext != null) event.setVariable("ECUConfigContext", ecuConfigContext);
		((AbstractConfigurablePushOperation) operationClass.getDeclaredConstructor().newInstance()).doInvoke(event);
		return event;
	}

	/**
	 * Stops the framework.
	 * @throws Exception when it is interrupted while stopping
	 */
	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(0);
	}

	/**
	 * Prints the Os description that the plug-in writes for the objects given.
	 * @param args the configured objects, each as OsTask:NAME, OsIsr:NAME or OsAlarm:NAME
	 * @throws Exception when the framework or the operation fails
	 */
	public static void main(String[] args) throws Exception {
		OsPushHost host = new OsPushHost();
		System.out.println(host.push(configure(args)).getVariable("Os"));
		host.stop();
	}
}
