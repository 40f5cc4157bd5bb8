package core;

/**
 * Settings of the billing client, shared by all its requests.
 */
public final class AppConfig
{
	private static final AppConfig instance = new AppConfig();

	/**
	 * Version of the client, sent with every signed request
	 */
	private final String clientVersion = "1.0";

	private AppConfig()
	{
	}

	public static AppConfig getInstance()
	{
		return instance;
	}

	public final String getClientVersion()
	{
		return clientVersion;
	}
}
