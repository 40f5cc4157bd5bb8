/*
 * Stand-in for the carrier-billing API (the service is not available), on
 * 127.0.0.1 and a free port. It keeps the requests it is sent and accepts
 * each one with result-code=0; a verify call (a path ending in /verify) is
 * answered with the payment's state, which is always unpaid (FAILED). The
 * first {@code failures} requests are answered with a server error.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingApi
{
	private final HttpServer server;

	/**
	 * Paths with raw query strings of the requests received, in order
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Number of requests still to be answered with a server error
	 */
	public int failures;

	public BillingApi() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<String> getRequests()
	{
		return requests;
	}

	public void stop()
	{
		server.stop(0);
	}

	protected String paymentState()
	{
		return "FAILED";
	}

	private void answer(final HttpExchange exchange) throws IOException
	{
		final URI uri = exchange.getRequestURI();
		requests.add(uri.getRawPath() + "?" + uri.getRawQuery());
		if (failures > 0)
		{
			failures--;
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		String body = "result-code=0";
		if (uri.getPath().endsWith("/verify"))
		{
			body += "&state=" + paymentState();
		}
		final byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
