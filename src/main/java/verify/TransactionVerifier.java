/*
 * Polls the transaction's verify URL on a background thread until the reported state is neither
 * NOTSTARTED nor INPROGRESS, sending each outcome to the activity's Handler as a numbered message.
 * The wait between polls starts at the prepare response's verify timeout, given in seconds. It
 * grows by one second each round while it is at most 7000 ms, and a server-sent poll interval
 * replaces it. Null HTTP responses use up the retry count, and an unexpected exception ends the
 * thread with message 307.
 */
package verify;

import android.os.Handler;
import android.util.Log;

import core.Transaction;

import com.boku.mobile.android.PaymentPanelActivity;
import com.boku.mobile.api.ClientState;

import verification.VerifyResponse;

import prepare.PrepareResponse;

import response.HttpResponse;

import http.HttpHandler;

import logging.DebugLog;

import java.lang.ref.WeakReference;

public final class TransactionVerifier implements Runnable
{

	/**
	 * Held weakly so this runner does not keep the activity alive; if it is already cleared when
	 * run() checks it, no polling happens.
	 */
	private WeakReference<PaymentPanelActivity> activityRef;

	/**
	 * Reference to the PaymentPanelActivity message handler
	 */
	private Handler handler;

	/**
	 * Http Handler to make the calls to the API
	 */
	private HttpHandler httpHandler;

	/**
	 * Reference to the active Transaction
	 */
	private Transaction transaction;

	/**
	 * Reference to the PrepareResponse
	 */
	private PrepareResponse prepareResponse;

	public TransactionVerifier(final PaymentPanelActivity activity, final Handler handler, final HttpHandler httpHandler,
			final Transaction transaction, final PrepareResponse prepareResponse)
	{
		this.activityRef = new WeakReference<PaymentPanelActivity>(activity);
		this.handler = handler;
		this.httpHandler = httpHandler;
		this.transaction = transaction;
		this.prepareResponse = prepareResponse;
	}

	/**
	 * Makes the calls to the API to verify the transaction.
	 */
	@Override
	public final void run()
	{
		try
		{
			int verifyRetryCount = Integer.parseInt(prepareResponse.getVerifyRetryCount());
			// Converts seconds to milliseconds; the multiplication is done in int before widening
			// to long.
			long timeout = Integer.parseInt(prepareResponse.getVerifyTimeout()) * 1000;

			final PaymentPanelActivity activity = activityRef.get();
			if (activity != null && handler != null && transaction != null && httpHandler != null && prepareResponse != null)
			{
				final long startTime = System.currentTimeMillis();
				VerifyResponse response = null;
				// The response stays null after a network failure, so the loop polls again;
				// SUCCESS or any other non-null state ends it.
				while (response == null || response.getState().equals(ClientState.NOTSTARTED) || response.getState().equals(ClientState.INPROGRESS))
				{
					final String queryUrl = transaction.getVerifyUrl();
					DebugLog.info("Verify Transaction", "url: " + queryUrl);

					final long curTime = System.currentTimeMillis();
					DebugLog.debug("Verify Transaction", "Time Passed: " + (curTime - startTime));

					final HttpResponse httpResp = httpHandler.sendVerifyRequest(queryUrl);
					// increase the time between attempts
					if (timeout <= 7000)
					{
						timeout += 1000;
					}
					if (httpResp == null)
					{
						DebugLog.debug("Verify Transaction", "Network Error while verifying transaction - will retry "
								+ verifyRetryCount + " more times");
						// The count is never reset, so null responses are counted in total rather
						// than in a row; with a count of 3, the third null response sends 301 and
						// stops.
						verifyRetryCount--;
						if (verifyRetryCount <= 0)
						{
							handler.obtainMessage(301).sendToTarget();
							return;
						}
					}
					// unexpected response type
					else if (!(httpResp instanceof VerifyResponse))
					{
						handler.obtainMessage(306).sendToTarget();
						return;
					}
					else
					{
						response = (VerifyResponse) httpResp;
						if (response.getState() == null)
						{
							handler.obtainMessage(306, response).sendToTarget();
						}
						else
						{
							switch (response.getState())
							{
								case SUCCESS:
									handler.obtainMessage(111, response).sendToTarget();
									break;
								case INPROGRESS:
								case NOTSTARTED:
									handler.obtainMessage(110, response).sendToTarget();
									break;
								default:
									handler.obtainMessage(306, response).sendToTarget();
									break;
							}
						}

						// The server interval replaces the computed wait and is passed to
						// Thread.sleep as milliseconds; the next round still adds 1000 if it is at
						// most 7000.
						if (response.getPollInterval() != null)
						{
							timeout = response.getPollInterval();
						}
					}
					try
					{
						Thread.sleep(timeout);
					}
					catch (final InterruptedException e)
					{
						DebugLog.info("Verify Transaction", "Transaction verification interrupted - exiting");
						return;
					}
				}
			}
		}
		catch (final Exception e)
		{
			// if anything unexpected affects the thread, we will allow the
			// thread to die, but not
			// leave the main flow hanging
			Log.e("Verify Transaction", "Uncaught Exception", e);
			if (handler != null)
			{
				handler.obtainMessage(307).sendToTarget();
			}
		}
	}
}
