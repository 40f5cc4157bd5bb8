package verification;

import com.boku.mobile.api.ClientState;

import java.util.Map;

import response.HttpResponse;

/**
 * The billing API's answer to a verify call: the state of the payment, and
 * optionally the wait before the next check, in milliseconds.
 */
public class VerifyResponse extends HttpResponse
{
	private final ClientState state;

	private final Long pollInterval;

	public VerifyResponse(final Map<String, String> fields)
	{
		super(fields);
		final String state = fields.get("state");
		final String pollInterval = fields.get("poll-interval");
		this.state = state == null ? null : ClientState.valueOf(state);
		this.pollInterval = pollInterval == null ? null : Long.valueOf(pollInterval);
	}

	public final ClientState getState()
	{
		return state;
	}

	public final Long getPollInterval()
	{
		return pollInterval;
	}
}
