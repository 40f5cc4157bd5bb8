package com.dradalio.main;

import android.widget.TextView;

final class WebLayoutChromeClient extends WebActivityChromeClient {

	WebLayoutChromeClient(WebLayout owner, TextView currentText) {
		super(null, currentText);
	}
}
