package prepare;

import java.util.List;

/**
 * A prepared payment: the steps that opt the user in, and how its state is
 * to be verified (the number of network failures allowed, and the first wait
 * between checks, in seconds).
 */
public final class PrepareResponse
{
	private final List<OptInStep> steps;

	private final String verifyRetryCount;

	private final String verifyTimeout;

	public PrepareResponse(final List<OptInStep> steps, final String verifyRetryCount, final String verifyTimeout)
	{
		this.steps = steps;
		this.verifyRetryCount = verifyRetryCount;
		this.verifyTimeout = verifyTimeout;
	}

	public final List<OptInStep> getSteps()
	{
		return steps;
	}

	public final String getVerifyRetryCount()
	{
		return verifyRetryCount;
	}

	public final String getVerifyTimeout()
	{
		return verifyTimeout;
	}
}
