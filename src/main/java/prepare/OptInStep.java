package prepare;

/**
 * One step of a prepared payment. Its type is one of START_PROGRESS_CHECK,
 * WAIT_FOR_MT, WAIT_FOR_MT_PIN, HTTP, SEND_MO, SEND_PIN or INPUT#. The api is
 * the url of an HTTP or SEND_PIN step, or the destination of a SEND_MO step;
 * the message is the text of a SEND_MO step, or the pattern of the PIN.
 */
public final class OptInStep
{
	private final String type;

	private String api;

	private String message;

	public OptInStep(final String type, final String api, final String message)
	{
		this.type = type;
		this.api = api;
		this.message = message;
	}

	public final String getType()
	{
		return type;
	}

	public final String getApi()
	{
		return api;
	}

	public final void setApi(final String api)
	{
		this.api = api;
	}

	public final String getMessage()
	{
		return message;
	}

	public final void setMessage(final String message)
	{
		this.message = message;
	}
}
