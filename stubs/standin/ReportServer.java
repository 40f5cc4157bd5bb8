/*
 * Stand-in for the maker's report server (launch reports of PostBehavior and
 * PostBehaviorStatusThread): listens on 127.0.0.1 at the port given (0: an ephemeral one; the app's
 * is reportServer in assets/cha.pro) and keeps each form it receives, decoded into its fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ReportServer implements HttpHandler {
	/** the reports received, oldest first */
	public final LinkedBlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<Map<String, String>>();
	private final HttpServer server;

	public ReportServer() throws IOException {
		this(0);
	}

	public ReportServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** the address to set as the report server */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String form = new String(in.readAllBytes(), "UTF-8");
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		reports.add(fields);
		byte[] answer = "ok".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
