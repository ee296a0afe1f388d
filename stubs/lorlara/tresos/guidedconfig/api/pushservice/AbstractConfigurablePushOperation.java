// Stand-in for the host tool's API, which can't be had here: the called members only.
package lorlara.tresos.guidedconfig.api.pushservice;

/**
 * The Class AbstractConfigurablePushOperation. An operation that the host invokes with a push event.
 */
public abstract class AbstractConfigurablePushOperation {

	/**
	 * Invokes the operation.
	 * @param event the push event whose variables the operation reads and writes
	 */
	public abstract void doInvoke(AbstractPushEvent event);
}
