package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 确认购买：显示进度，在线程里购买
 */
final class GoodsHolder implements DialogInterface.OnClickListener {
	TheAdVirtualGoods goods;

	GoodsHolder(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog progress = ProgressDialog.show(goods, "", "正在购买...");
		new Thread(new BuyGoodsRunnable(this, progress)).start();
	}
}
