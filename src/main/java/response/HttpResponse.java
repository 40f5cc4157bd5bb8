package response;

import java.util.Map;

/**
 * An answer of the billing API. Its body is a query string; result-code 0
 * means the call was accepted.
 */
public class HttpResponse
{
	private final int resultCode;

	public HttpResponse(final Map<String, String> fields)
	{
		this.resultCode = Integer.parseInt(fields.get("result-code"));
	}

	public final int getResultCode()
	{
		return resultCode;
	}
}
