package optin;

import android.os.Handler;
import android.util.Log;

import com.boku.mobile.android.PaymentPanelActivity;

import sms.SmsScheduler;

import prepare.OptInStep;
import prepare.PrepareResponse;

import response.HttpResponse;

import http.HttpHandler;

import core.Transaction;

import logging.DebugLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import signing.RequestSigner;

public final class OptInRunner implements Runnable
{

	/**
	 * Default retry delay if no retry delay is provided
	 */
	private int defaultRetryDelay = 1000;

	private WeakReference<PaymentPanelActivity> activityRef;

	/**
	 * Reference to the PrepareResponse
	 */
	private PrepareResponse prepareResponse;

	/**
	 * Reference to the PaymentPanelActivity's message handler
	 */
	private Handler handler;

	/**
	 * Reference to the Transaction/SMS send scheduler
	 */
	private SmsScheduler smsScheduler;

	/**
	 * Retry delay between SMS tries
	 */
	private int retryDelay;

	/**
	 * Map of user inputs which may be referenced in the embedded API in the SEND_MO step.
	 */
	private Map<String, String> userInputs;

	/**
	 * Semaphore released to signal that an action has occurred which may
	 * allow the Opt In process to proceed
	 */
	private Semaphore optInPermit;

	/**
	 * Semaphore released to signal that the user has provided requested input
	 * and the Opt In process may proceed.
	 */
	private Semaphore inputPermit;

	/**
	 * Handler which will make HTTP calls to the API
	 */
	private HttpHandler httpHandler;

	/**
	 * Transaction reference
	 */
	private Transaction transaction;

	public OptInRunner(final PaymentPanelActivity activity, final PrepareResponse prepareResponse, final Handler handler,
			final SmsScheduler smsScheduler, final String retryDelay, final Semaphore optInPermit, final Semaphore inputPermit,
			final HttpHandler httpHandler, final Transaction transaction, final Map<String, String> stepInput)
	{
		this.activityRef = new WeakReference<PaymentPanelActivity>(activity);
		this.prepareResponse = prepareResponse;
		this.handler = handler;
		this.smsScheduler = smsScheduler;
		this.optInPermit = optInPermit;
		this.inputPermit = inputPermit;
		this.httpHandler = httpHandler;
		this.transaction = transaction;
		this.userInputs = stepInput;

		if (retryDelay == null)
		{
			this.retryDelay = defaultRetryDelay;
		}
		else
		{
			this.retryDelay = Integer.parseInt(retryDelay);
		}
	}

	/**
	 * Goes step by step through the steps defined in the prepare response.
	 */
	@Override
	public final void run()
	{
		try
		{
			boolean stopped = false;
			for (final OptInStep step : prepareResponse.getSteps())
			{
				final PaymentPanelActivity activity = activityRef.get();
				if (activity == null || handler == null)
				{
					return;
				}

				final String type = step.getType();
				if (type.equalsIgnoreCase("START_PROGRESS_CHECK"))
				{
					DebugLog.debug("Vantor Opt In", "Start Progress Check");
					handler.obtainMessage(109).sendToTarget();
					continue;
				}

				else if (type.equalsIgnoreCase("WAIT_FOR_MT"))
				{
					if (!waitForMt())
					{
						stopped = true;
						break;
					}
				}

				else if (type.equalsIgnoreCase("WAIT_FOR_MT_PIN"))
				{
					if (!waitForMtPin(step))
					{
						stopped = true;
						break;
					}
				}

				else if (type.equalsIgnoreCase("HTTP"))
				{
					DebugLog.debug("Vantor Opt In", "Http Call Step");

					final String[] parts = step.getApi().split("\\?");
					final String url = parts[0];
					Map<String, String> params = null;
					if (parts.length > 1)
					{
						params = httpHandler.parseQuery(parts[1]);
					}

					if (!postWithRetry(httpHandler, url, params))
					{
						stopped = true;
						break;
					}
				}

				else if (type.equalsIgnoreCase("SEND_MO"))
				{
					if (!sendMo(step))
					{
						stopped = true;
						break;
					}
				}

				else if (type.equalsIgnoreCase("SEND_PIN"))
				{
					DebugLog.debug("Vantor Opt In", "Send PIN Step");

					final String pinText = transaction.getPinText();
					if (pinText == null)
					{
						DebugLog.debug("Vantor Opt In", "No Pin Text Exists");
					}
					else
					{
						final String[] parts = step.getApi().split("\\?");
						final String url = parts[0];

						Map<String, String> params = new HashMap<String, String>();
						if (parts.length > 1)
						{
							params = httpHandler.parseQuery(parts[1]);
						}
						for (final Entry<String, String> param : params.entrySet())
						{
							if (param.getValue() != null && param.getValue().contains("${MT_PIN_TEXT}"))
							{
								param.setValue(param.getValue().replace("${MT_PIN_TEXT}", pinText));
							}
						}

						if (!postWithRetry(httpHandler, url, params))
						{
							stopped = true;
							break;
						}
					}
				}
				else if (type.toUpperCase().startsWith("INPUT"))
				{
					if (!waitForInput(step))
					{
						stopped = true;
						break;
					}
				}
			}
			if (stopped)
			{
				DebugLog.debug("Vantor Opt In", "Interrupted waiting for Opt In");
			}
		}
		catch (final Exception e)
		{
			// if anything unexpected affects the thread, we will allow the
			// thread to die, but not
			// leave the main flow hanging
			Log.e("Vantor Opt In", "Vantor Caught Exception", e);
			if (handler != null)
			{
				handler.obtainMessage(307).sendToTarget();
			}
		}
	}

	/**
	 * Waits on the Semaphore until it has been released.
	 * 
	 * @return false if the wait was interrupted, true otherwise.
	 */
	private boolean waitForMt()
	{
		DebugLog.debug("Vantor Opt In", "Waiting for MT Step");
		boolean result = true;
		try
		{
			optInPermit.acquire();
		}
		catch (final InterruptedException e)
		{
			DebugLog.debug("Vantor Opt In", "Interrupted waiting for MT");
			result = false;
		}
		return result;
	}

	/**
	 * Waits on the Semaphore until it has been released, then stores the last
	 * received message which matches the step's pattern as the PIN text.
	 * 
	 * @return false if the wait was interrupted, true otherwise.
	 */
	private boolean waitForMtPin(final OptInStep step)
	{
		boolean result = true;
		DebugLog.debug("Vantor Opt In", "Waiting for MT PIN Step");
		try
		{
			optInPermit.acquire();
			final Pattern p = Pattern.compile(step.getMessage());
			String pinText = null;

			for (final String txt : transaction.getReceivedMessages())
			{
				final Matcher m = p.matcher(txt);
				if (m.matches())
				{
					pinText = txt;
				}
			}

			if (pinText == null)
			{
				DebugLog.debug("Vantor Opt In", "Could not find PIN message, exiting");
			}

			transaction.setPinText(pinText);
		}
		catch (final InterruptedException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Posts the Input# step so that the PaymentPanelActivity will show the Input Grid, then waits for the user to provide input.
	 * 
	 * @param step
	 *            the input step, whose type is "INPUT#" where # is an integer
	 * @return boolean True if the release is proper, False if an interruption was delivered.
	 */
	private boolean waitForInput(final OptInStep step)
	{
		boolean result = true;
		DebugLog.debug("Vantor Opt In", "Waiting for Input Step");
		handler.obtainMessage(114, step).sendToTarget();
		try
		{
			inputPermit.acquire();
		}
		catch (final InterruptedException e)
		{
			result = false;
			DebugLog.debug("Vantor Opt In", "Interrupted waiting for Input from User");
		}
		return result;
	}

	/**
	 * Queues up a MO message to be sent. This method does not wait to be able to send the message, but rather hands it off to the Scheduler and
	 * waits the retry delay to sequence.
	 * 
	 * @param step
	 *            the SEND_MO step
	 * @return boolean used to indicate whether an InterruptedException occurred.
	 */
	private boolean sendMo(final OptInStep step)
	{
		boolean result = true;
		DebugLog.debug("Vantor Opt In", "Send MO Step");
		DebugLog.debug("Vantor Opt In", "Embedded API [before]: " + step.getMessage());
		substitutePlaceholders(step);
		DebugLog.debug("Vantor Opt In", "Embedded API [after]: " + step.getMessage());
		smsScheduler.schedule(step.getApi(), transaction.getTransactionId(), step.getMessage());
		try
		{
			Thread.sleep(retryDelay);
		}
		catch (final InterruptedException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Performs the substitution of embedded fields of the form ${KEY} in the step's message and API with the values provided by the user.
	 * 
	 * @param step
	 *            the step whose message and API are updated
	 */
	private void substitutePlaceholders(final OptInStep step)
	{
		if (step != null)
		{
			String message = step.getMessage();
			String api = step.getApi();
			for (final Entry<String, String> userInput : userInputs.entrySet())
			{
				final String inputText = "${" + userInput.getKey().trim() + "}";

				if (message != null && message.toLowerCase().contains(inputText.toLowerCase()))
				{
					step.setMessage(message.replace(inputText, userInput.getValue()));
					step.setMessage(replaceCaseInsensitive(step.getMessage(), inputText, userInput.getValue()));
					message = step.getMessage();
				}

				if (api != null && api.toLowerCase().contains(inputText.toLowerCase()))
				{
					step.setApi(api.replace(inputText, userInput.getValue()));
					step.setApi(replaceCaseInsensitive(step.getApi(), inputText, userInput.getValue()));
					api = step.getApi();
				}
			}
		}
	}

	private static String replaceCaseInsensitive(final String s, final String replaceMe, final String replacement)
	{
		return s.replace(replaceMe.toLowerCase(), replacement).replace(replaceMe.toUpperCase(), replacement);
	}

	/**
	 * Method to perform retries against an API.
	 */
	private boolean postWithRetry(final HttpHandler httpHandler, final String url, final Map<String, String> params)
	{
		boolean result = true;
		final String apiUrl = RequestSigner.signParams(url, params, transaction.getSecret());
		HttpResponse response = null;
		int retryCount = 0;
		while (response == null)
		{
			response = httpHandler.sendRequest(apiUrl);
			if (response == null && retryCount >= 3)
			{
				handler.obtainMessage(301).sendToTarget();
				result = false;
				break;
			}
			else if (response == null)
			{
				try
				{
					Thread.sleep(4000);
					retryCount++;
				}
				catch (final InterruptedException e)
				{
					result = false;
					break;
				}
			}
			else
			{
				if (response == null || response.getResultCode() != 0)
				{
					handler.obtainMessage(306, response).sendToTarget();
					result = false;
					break;
				}
			}
		}
		return result;
	}
}
