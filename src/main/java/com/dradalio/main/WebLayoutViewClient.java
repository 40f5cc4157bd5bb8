package com.dradalio.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class WebLayoutViewClient extends WebActivityViewClient {
	private final WebLayout layout;

	WebLayoutViewClient(WebLayout layout, Context context, ProgressBar progressBar, TextView currentText) {
		super(null, progressBar, currentText);
		this.layout = layout;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		layout.currentUrl = url;
	}
}
