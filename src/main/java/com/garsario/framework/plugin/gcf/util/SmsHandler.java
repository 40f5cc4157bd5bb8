package com.garsario.framework.plugin.gcf.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * runs SmsReceiverService's starts on its thread: hands the SMS on, then ends the start
 * */
public class SmsHandler extends Handler {
	private SmsReceiverService service;

	public SmsHandler(SmsReceiverService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// a start without an intent (a restart by the system) has no SMS to hand on
		if (msg.obj != null) {
			SmsReceiverService.processIncomingSms((Intent) msg.obj);
		}
		SmsReceiverService.finishStartingService(service, msg.arg1);
	}
}
