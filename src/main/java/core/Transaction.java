package core;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment under way: its id, the secret that signs its requests, the url
 * that tells its state, and the messages received for it.
 */
public final class Transaction
{
	private final String transactionId;

	private final String secret;

	private final String verifyUrl;

	/**
	 * Texts of the messages received while the payment runs, oldest first
	 */
	private final List<String> receivedMessages = new ArrayList<String>();

	/**
	 * The received message that matched the PIN pattern
	 */
	private String pinText;

	public Transaction(final String transactionId, final String secret, final String verifyUrl)
	{
		this.transactionId = transactionId;
		this.secret = secret;
		this.verifyUrl = verifyUrl;
	}

	public final String getTransactionId()
	{
		return transactionId;
	}

	public final String getSecret()
	{
		return secret;
	}

	public final String getVerifyUrl()
	{
		return verifyUrl;
	}

	public final List<String> getReceivedMessages()
	{
		return receivedMessages;
	}

	public final String getPinText()
	{
		return pinText;
	}

	public final void setPinText(final String pinText)
	{
		this.pinText = pinText;
	}
}
