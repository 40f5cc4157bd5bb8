/* Stand-in for WMA (JSR-120) javax.wireless.messaging.MessageConnection: makes, sends and receives messages. */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	Message newMessage(String type, String address);

	int numberOfSegments(Message msg);

	Message receive() throws IOException, InterruptedIOException;

	void send(Message msg) throws IOException, InterruptedIOException;

	void setMessageListener(MessageListener l) throws IOException;
}
