/* Stand-in for WMA (JSR-120) javax.wireless.messaging.MessageListener: told when a message arrives. */
package javax.wireless.messaging;

public interface MessageListener {
	void notifyIncomingMessage(MessageConnection conn);
}
