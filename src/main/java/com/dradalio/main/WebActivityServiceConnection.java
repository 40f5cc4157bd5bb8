package com.dradalio.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/** 支付宝服务连接 */
final class WebActivityServiceConnection implements ServiceConnection {
	private final WebActivity owner;

	WebActivityServiceConnection(WebActivity owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.mIAlixPay = IAlixPay.Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name) {
		owner.mIAlixPay = null;
	}
}
