package com.dradalio.main;

import com.alipay.android.app.IAlixPay;

final class WebLayoutServiceConnection extends WebActivityServiceConnection {
	private final WebLayout layout;

	WebLayoutServiceConnection(WebLayout layout) {
		super(null);
		this.layout = layout;
	}

	@Override
	void setAlixPay(IAlixPay pay) {
		layout.mIAlixPay = pay;
	}
}
