package com.dradalio.main;

import android.view.MenuItem;

/** 菜单"刷新"：重新载入页面 */
final class RefreshMenuListener implements MenuItem.OnMenuItemClickListener {
	private final WebActivity owner;

	RefreshMenuListener(WebActivity owner) {
		this.owner = owner;
	}

	public boolean onMenuItemClick(MenuItem item) {
		owner.webView.reload();
		return true;
	}
}
