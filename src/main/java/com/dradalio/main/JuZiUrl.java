package com.dradalio.main;

import android.content.Context;
import android.webkit.WebView;

/**
 * 交给页面的JavaScript对象window.juziwall
 */
final class JuZiUrl {
	final WebView webView;
	final Context context;

	JuZiUrl(WebView webView, Context context) {
		this.webView = webView;
		this.context = context;
	}
}
