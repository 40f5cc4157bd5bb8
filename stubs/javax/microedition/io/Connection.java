/* Stand-in for the Generic Connection Framework's javax.microedition.io.Connection: a connection that closes. */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	void close() throws IOException;
}
