/* Stand-in for WMA (JSR-120) javax.wireless.messaging.BinaryMessage: a message holding bytes. */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
	byte[] getPayloadData();
}
