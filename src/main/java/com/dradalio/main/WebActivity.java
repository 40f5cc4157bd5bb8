package com.dradalio.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;

public class WebActivity extends Activity {
	
	WebActivity self;
	private String responseUrl;/**默认载入的url*/
	WebView webView;/**网络访问的WebView*/
	String currentUrl;/**当前URL*/
	
	private LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);/**平铺的Layout参数*/
	//包裹内容的Layout参数，未使用
	{
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	private RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	String status = "0";
	
	public com.alipay.android.app.IAlixPay mIAlixPay = null;
	Integer flag = 0; 
	
	/** 支付宝服务连接 */
	protected ServiceConnection mIAlixPayConnection = new WebActivityServiceConnection(this);
	
	//消息
	NotificationManager notificationManager;
	Notification notification;
    PendingIntent pendingIntent;

	/**
	 * 在通知栏显示消息，点击打开下载界面
	 */
	void showNotification(String tickerText, String title, String text) {
		Intent intent = new Intent();
		intent.setClass(this, DownLing.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.icon = android.R.drawable.ic_menu_upload_you_tube;
		notification.tickerText = tickerText;
		notification.setLatestEventInfo(this, title, text, pendingIntent);
		notificationManager.notify(0, notification);
	}

	/**
	 * 判断应用是否已安装
	 */
	boolean isPackageInstalled(String packageName) {
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		responseUrl = this.getIntent().getExtras().getString("responseURL");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		self = this;
		
		//加入父布局
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(relativeParams);
		relativeLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout currrentLayout = new RelativeLayout(this);
		currrentLayout.setLayoutParams(relativeParams);
		currrentLayout.setGravity(Gravity.CENTER);
		
		final TextView currentText = new TextView(this);
		currentText.setGravity(Gravity.CENTER);
		currentText.setTextColor(Color.BLACK);
		currentText.setVisibility(View.VISIBLE);
		currrentLayout.addView(currentText);
		
		//进度条
		final ProgressBar progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(barParams);
		progressBar.setVisibility(View.VISIBLE);

	    webView = new WebView(this);
	    webView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) fillParams));
	    if (responseUrl!=null)
	    {
	    	if (responseUrl.contains("featureva"))
		    	webView.setBackgroundColor(Color.TRANSPARENT);
		    else
			    webView.setBackgroundColor(Colors.webBackgroundColor);
	    }
	    WebSettings settings = webView.getSettings();
	    settings.setAllowFileAccess(true);
	    settings.setJavaScriptEnabled(true);
	    if (responseUrl!=null)
	    {
	    	if ((responseUrl.contains("wallva")))
	    		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    }
	    //添加拓展Java方法
	    String name = "juziwall";
	    JuZiUrl jurl = new JuZiUrl(webView,this);
	    webView.addJavascriptInterface(jurl, name);
	    webView.loadUrl(responseUrl);
	    webView.setVerticalScrollbarOverlay(true);

	    webView.setWebViewClient(new WebActivityViewClient(this,progressBar,currentText));
	    webView.setWebChromeClient(new WebActivityChromeClient(this,currentText));
	    webView.setDownloadListener(new WebActivityDownloadListener(this));
        
        relativeLayout.addView(webView);
        relativeLayout.addView(progressBar);
        relativeLayout.addView(currrentLayout);
	    //加入父布局
	    setContentView(relativeLayout);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
        menu.add(Menu.NONE, 2, 5, "\u5237\u65b0").setIcon(
                       android.R.drawable.ic_input_get).setOnMenuItemClickListener(new RefreshMenuListener(this));
        return super.onCreateOptionsMenu(menu);
	}
	/**
	 * 退出时的销毁动作
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView != null)
		{
			webView.destroy();
		}
	}
	/**
	 * 重载一下页面退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			if (currentUrl != null)
			{
				if((!(currentUrl.contains("featureva") | currentUrl.contains("wallva"))) & AdUtils.isNetworkAvailable(this)){
					webView.goBack();
				}else{
					this.finish();
				}
			}else{
				this.finish();
			}
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (responseUrl!=null &  webView != null)
		{
			webView.loadUrl(responseUrl);
		}
		if (Downloader.backupReceiver!=null)
		{
			try{
				unregisterReceiver(Downloader.backupReceiver);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			Downloader.backupReceiver = null;
		}
	}

}
