/*
 * Stand-in for the carrier-billing library's payment screen (the library is
 * not available). It holds what the opt-in runner and the verifier are given
 * by the screen: its Handler, which keeps the message codes it receives; the
 * permits released when an MT message arrives and when the user gives input;
 * and the map of the user's inputs.
 */
package com.boku.mobile.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import core.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class PaymentPanelActivity extends Activity
{
	public final Semaphore optInPermit = new Semaphore(0);

	public final Semaphore inputPermit = new Semaphore(0);

	public final Map<String, String> stepInput = new HashMap<String, String>();

	/**
	 * Codes and objects of the messages the handler received, in order
	 */
	public final List<Message> messages = new ArrayList<Message>();

	public final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(final Message msg)
		{
			messages.add(Message.obtain(msg));
		}
	};

	public Transaction transaction;

	/**
	 * An MT message arrived for the payment.
	 */
	public void onMessageReceived(final String text)
	{
		transaction.getReceivedMessages().add(text);
		optInPermit.release();
	}

	/**
	 * The user gave the input an INPUT# step asked for.
	 */
	public void onInput(final String key, final String value)
	{
		stepInput.put(key, value);
		inputPermit.release();
	}
}
