package com.dradalio.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/** 支付宝服务连接 */
class WebActivityServiceConnection implements ServiceConnection {
	private final WebActivity owner;

	WebActivityServiceConnection(WebActivity owner) {
		this.owner = owner;
	}

	/** 记下支付宝服务 */
	void setAlixPay(IAlixPay pay) {
		owner.mIAlixPay = pay;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		setAlixPay(IAlixPay.Stub.asInterface(service));
	}

	public void onServiceDisconnected(ComponentName name) {
		setAlixPay(null);
	}
}
