package rich.miffs;

/**
 * Callback for text messages such as fixity declarations.
 */
public interface MessageListener {

	/**
	 * Receives a message sent by the Miffs contexts
	 * to which it has been registered.
	 */
	public void receiveMessage(String msg);

}
