package com.garsario.framework.plugin.gcf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * receives incoming SMS (android.provider.Telephony.SMS_RECEIVED) and hands them to
 * SmsReceiverService
 * */
public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SmsReceiverService.beginStartingService(context, intent.setClass(context, SmsReceiverService.class).putExtra("result", getResultCode()));
	}
}
