package signing;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import core.AppConfig;

public final class RequestSigner
{
	private String clientId;

	private String secret;

	public RequestSigner()
	{
	}

	public RequestSigner(final String clientId, final String secret)
	{
		this.clientId = clientId;
		this.secret = secret;
	}

	public static String md5Hex(final byte[] b)
	{
		if (b == null)
		{
			return null;
		}

		final StringBuffer buf = new StringBuffer();
		try
		{
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(b);
			final byte[] hash = md5.digest();
			for (int i = 0; i < hash.length; i++)
			{
				String hex = Integer.toHexString(0xFF & hash[i]);
				while (hex.length() < 2)
				{
					hex = "0" + hex;
				}
				buf.append(hex);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return buf.toString();
	}

	/**
	 * Starts with the url string and the parameters to be passed to that url.
	 * <p>
	 * The given parameters are modified to add fields that must be part of
	 * every call, such as client-type, etc.
	 * <p>
	 * The list of parameters is then sorted and the whole thing is signed.
	 */
	public static String signParams(final String url, Map<String, String> map, final String secret)
	{
		final SignedQueryBuilder query = new SignedQueryBuilder(url);

		if (map == null)
		{
			map = new HashMap<String, String>();
		}
		map.put("client-type", "android");
		map.put("client-version", AppConfig.getInstance().getClientVersion());
		map.put("timestamp", "" + System.currentTimeMillis() / 1000);

		final Map<String, String> sortedMap = new TreeMap<String, String>();
		for (final Entry<String, String> p : map.entrySet())
		{
			final String key = p.getKey();
			String val = p.getValue();

			if (key.equals("sig"))
			{
				continue;
			}
			if (val == null)
			{
				val = "";
			}
			if (!val.trim().equals(""))
			{
				sortedMap.put(key, val);
			}
			query.addParam(key, val);
		}

		final StringBuilder sb = new StringBuilder();

		for (final Entry<String, String> p : sortedMap.entrySet())
		{
			final String key = p.getKey();
			final String val = p.getValue();

			sb.append(key).append(val);
		}
		sb.append(secret);

		query.addParam("sig", md5Hex(sb.toString().getBytes()));

		return query.toString();
	}

	public final String getClientId()
	{
		return clientId;
	}

	public final void setSecret(final String secret)
	{
		this.secret = secret;
	}

	public final String getSecret()
	{
		return secret;
	}
}
