package com.dradalio.main;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/** 页面链接的应用交给Downloader下载；不知道appid，记为"0" */
class WebActivityDownloadListener implements DownloadListener {
	Context context;

	WebActivityDownloadListener(WebActivity owner) {
		context = owner;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		new Downloader().start(context, url, URLUtil.guessFileName(url, contentDisposition, mimetype), contentLength, "0", false);
	}
}
