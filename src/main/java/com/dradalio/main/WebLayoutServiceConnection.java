package com.dradalio.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/** 支付宝服务连接 */
final class WebLayoutServiceConnection implements ServiceConnection {
	private final WebLayout owner;

	WebLayoutServiceConnection(WebLayout owner) {
		this.owner = owner;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.mIAlixPay = IAlixPay.Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name) {
		owner.mIAlixPay = null;
	}
}
