/*
 * Stand-in for MIDP 2.0 javax.microedition.io.SocketConnection, with the stream methods of its
 * StreamConnection, InputConnection and OutputConnection folded in (the code names none of those).
 * Options: 0 delay, 1 linger, 2 keep-alive, 3 receive buffer, 4 send buffer.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketConnection extends Connection {
	String getAddress() throws IOException;

	String getLocalAddress() throws IOException;

	int getLocalPort() throws IOException;

	int getPort() throws IOException;

	int getSocketOption(byte option) throws IllegalArgumentException, IOException;

	void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;
}
