package com.dradalio.main;

import android.content.Context;

final class WebLayoutDownloadListener extends WebActivityDownloadListener {

	WebLayoutDownloadListener(WebLayout owner, Context context) {
		super(null);
		this.context = context;
	}
}
