package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.DebugLog;
import response.HttpResponse;
import verification.VerifyResponse;

/**
 * Makes the calls to the billing API. A call is a GET of a url; the API
 * answers with a query string, such as result-code=0&state=SUCCESS.
 */
public final class HttpHandler
{
	/**
	 * Splits a query string into its decoded parameters, in their order. The
	 * map may be changed.
	 */
	public final Map<String, String> parseQuery(final String query)
	{
		final Map<String, String> params = new LinkedHashMap<String, String>();
		for (final String pair : query.split("&"))
		{
			if (pair.length() > 0)
			{
				final int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	/**
	 * @return the API's answer, or null if the call failed
	 */
	public final HttpResponse sendRequest(final String url)
	{
		final String body = get(url);
		return body == null ? null : new HttpResponse(parseQuery(body));
	}

	/**
	 * @return the API's answer with the payment's state, or null if the call failed
	 */
	public final HttpResponse sendVerifyRequest(final String url)
	{
		final String body = get(url);
		return body == null ? null : new VerifyResponse(parseQuery(body));
	}

	private static String get(final String url)
	{
		try
		{
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				final InputStream in = connection.getInputStream();
				final ByteArrayOutputStream body = new ByteArrayOutputStream();
				final byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;)
				{
					body.write(buf, 0, n);
				}
				in.close();
				return body.toString("UTF-8").trim();
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (final IOException e)
		{
			DebugLog.debug("Http Handler", "Call failed: " + e);
			return null;
		}
	}

	private static String decode(final String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
