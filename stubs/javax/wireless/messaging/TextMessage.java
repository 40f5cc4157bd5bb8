/* Stand-in for WMA (JSR-120) javax.wireless.messaging.TextMessage: a message holding text. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String text);
}
