package lt.resource;

import com.garsario.framework.core.FrameworkContext;
import com.garsario.framework.core.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's bundled files: "/bin/x" is the app's asset "bin/x".
 */
public final class GRAS {
	private GRAS() {
	}

	/** The whole file in memory (so skip and read are complete), or null when it is missing. */
	public static InputStream getResourceAsStream(String path) {
		Host host = FrameworkContext.getInstance().getHost();
		if (host == null) {
			return null;
		}
		try (InputStream in = host.getActivity().getAssets().open(path.substring(1))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}
}
