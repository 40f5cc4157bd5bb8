package sms;

import android.telephony.SmsManager;

import logging.DebugLog;

/**
 * Hands the MO messages of a payment to the phone's SMS service, which
 * queues and sends them.
 */
public final class SmsScheduler
{
	public final void schedule(final String destination, final String transactionId, final String text)
	{
		DebugLog.debug("Sms Scheduler", "MO for transaction " + transactionId + " to " + destination);
		SmsManager.getDefault().sendTextMessage(destination, null, text, null, null);
	}
}
