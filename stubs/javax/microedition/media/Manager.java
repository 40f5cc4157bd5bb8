/* Stand-in for MMAPI (JSR-135) javax.microedition.media.Manager: makes Players. Only the members the code calls. */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.Platform;

public class Manager {
	private Manager() {
	}

	/** A player of the clip the stream holds; its format is found from the data, not from type. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = stream.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return Platform.get().createPlayer(out.toByteArray());
	}
}
