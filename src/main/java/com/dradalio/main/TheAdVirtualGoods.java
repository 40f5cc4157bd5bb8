package com.dradalio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟商品商店：列出商品服务器的商品，购买选中的商品；离开时把各商品的数量交还调用者
 */
public class TheAdVirtualGoods extends Activity {
	/** 离开商店后为true */
	static boolean canPlay;
	float[] cornerRadii = { 10, 10, 10, 10, 10, 10, 10, 10 };
	int selectedIndex;
	Activity activity;
	int goodsTotal;
	String[] goodsIds, goodsStates, goodsCounts, goodsNames, goodsPrices;
	String[] shopGoodsIds;
	String buyResponse;
	String appListId;
	/** 货币不足时打开的积分墙 */
	String webUrl;
	private LinearLayout list;

	/** 1：购买成功后重新载入商品；3：选中了商品，确认购买 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				new AlertDialog.Builder(activity).setMessage("购买" + goodsNames[selectedIndex] + "？")
						.setPositiveButton("购买", new GoodsHolder(TheAdVirtualGoods.this))
						.setNegativeButton("取消", null).show();
			} else {
				loadGoods();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		AppConnect.getInstance(this);
		appListId = AdManager2.appListId;
		webUrl = AdManager2.adServerUrl + "/adva/wallva/" + Base64.encode(WebLayout.buildRequestJson().toString().getBytes());
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(10, 10, 10, 10);
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.addView(list);
		setContentView(scroll);
		loadGoods();
	}

	void delay(int what) {
		handler.sendEmptyMessageDelayed(what, 200);
	}

	/** 在线程里向商品服务器要商品列表 */
	private void loadGoods() {
		final String url = AdManager2.goodsServerUrl + "/idva/goodlist/" + Base64.encode(WebLayout.buildRequestJson().toString().getBytes());
		new Thread(new Runnable() {
			public void run() {
				String response = AdApiClient.fetchUrlContent(url);
				try {
					JSONArray goods = new JSONObject(new String(Base64.decode(response))).getJSONArray("goods");
					final String[][] columns = new String[5][goods.length()];
					for (int i = 0; i < goods.length(); i++) {
						JSONObject good = goods.getJSONObject(i);
						columns[0][i] = good.getString("vgood_id");
						columns[1][i] = good.getString("name");
						columns[2][i] = good.getString("price");
						columns[3][i] = good.optString("cnt", "0");
						columns[4][i] = good.optString("state", "0");
					}
					runOnUiThread(new Runnable() {
						public void run() {
							showGoods(columns);
						}
					});
				} catch (Exception e) {// 连接失败或回答无效
					hintBox("\u8fde\u63a5\u5931\u8d25");
				}
			}
		}).start();
	}

	private void showGoods(String[][] columns) {
		goodsIds = shopGoodsIds = columns[0];
		goodsNames = columns[1];
		goodsPrices = columns[2];
		goodsCounts = columns[3];
		goodsStates = columns[4];
		goodsTotal = goodsIds.length;
		list.removeAllViews();
		for (int i = 0; i < goodsTotal; i++) {
			TextView row = new TextView(this);
			row.setText(goodsNames[i] + "    " + goodsPrices[i] + "    x" + goodsCounts[i]);
			row.setTextColor(Color.BLACK);
			row.setTextSize(16);
			row.setPadding(20, 24, 20, 24);
			row.setBackgroundDrawable(AdDatabase.createGradientDrawable(Colors.normalColor, 1, 128, 0.7f, Colors.borderColor, false, cornerRadii));
			row.setOnTouchListener(new ButtonTouchListener(this, row, i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 10);
			list.addView(row, params);
		}
	}

	/** 可在任何线程调用 */
	void hintBox(String message) {
		runOnUiThread(new GoodsHintRunnable(this, message));
	}

	void showHintBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/** 返回键：在线程里保存送出的数量，交还结果后关闭 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ProgressDialog dialog = ProgressDialog.show(this, "", "正在保存...");
			new Thread(new SendGoodsCountRunnable(this, dialog)).start();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
