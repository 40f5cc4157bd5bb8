package com.dradalio.main;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 载入时显示进度条，记下当前URL，出错时显示错误 */
class WebActivityViewClient extends WebViewClient {
	private final WebActivity owner;
	private final ProgressBar progressBar;
	private final TextView currentText;

	WebActivityViewClient(WebActivity owner, ProgressBar progressBar, TextView currentText) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.currentText = currentText;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (owner != null) owner.currentUrl = url;
		currentText.setText("");
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		progressBar.setVisibility(View.GONE);
		currentText.setText(description);
	}
}
