package com.garsario.framework.plugin.gcf.util;

import android.telephony.SmsMessage;

/**
 * told of each incoming SMS; FrameworkContext holds the one that SmsReceiverService tells
 * */
public interface SmsListener {
	void onSmsReceived(SmsMessage sms);
}
