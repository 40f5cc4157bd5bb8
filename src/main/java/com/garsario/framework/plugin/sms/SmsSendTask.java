package com.garsario.framework.plugin.sms;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garsario.framework.core.FrameworkContext;

/**
 * runs on the UI thread before a synchronous send: asks the user whether the application may send
 * SMS, sets AndroidMessageConnection.sendResult (1 allowed, 2 refused) and wakes the sender
 * */
final class SmsSendTask implements Runnable, DialogInterface.OnClickListener {
	private AndroidMessageConnection connection;

	SmsSendTask(AndroidMessageConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(FrameworkContext.getInstance().getHost().getActivity())
			.setMessage("Allow the application to send SMS?")
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setCancelable(false)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		synchronized (connection) {
			AndroidMessageConnection.sendResult = which == DialogInterface.BUTTON_POSITIVE ? 1 : 2;
			connection.notifyAll();
		}
	}
}
