package logging;

import android.util.Log;

/**
 * The billing client's log.
 */
public final class DebugLog
{
	private DebugLog()
	{
	}

	public static void debug(final String tag, final String msg)
	{
		Log.d(tag, msg);
	}

	public static void info(final String tag, final String msg)
	{
		Log.i(tag, msg);
	}
}
