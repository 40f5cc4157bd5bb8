package signing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a url from a base url and parameters, in the order they are added.
 */
public final class SignedQueryBuilder
{
	private final StringBuilder url;

	private char separator = '?';

	public SignedQueryBuilder(final String baseUrl)
	{
		this.url = new StringBuilder(baseUrl);
	}

	public final void addParam(final String key, final String value)
	{
		url.append(separator).append(encode(key)).append('=').append(encode(value));
		separator = '&';
	}

	private static String encode(final String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final String toString()
	{
		return url.toString();
	}
}
