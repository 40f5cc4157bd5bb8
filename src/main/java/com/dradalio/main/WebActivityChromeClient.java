package com.dradalio.main;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/** 显示载入进度 */
class WebActivityChromeClient extends WebChromeClient {
	private final TextView currentText;

	WebActivityChromeClient(WebActivity owner, TextView currentText) {
		this.currentText = currentText;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		currentText.setText(newProgress < 100 ? newProgress + "%" : "");
	}
}
