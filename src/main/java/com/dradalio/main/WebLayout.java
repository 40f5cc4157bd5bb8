package com.dradalio.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLayout extends RelativeLayout {
	
	private String url;/**默认载入的url*/
	WebView webView;/**网络访问的WebView*/
	String currentUrl;/**当前URL*/
	String state = "0";
	
	private LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);/**平铺的Layout参数*/
	//包裹内容的Layout参数，未使用
	{
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	private RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	protected IAlixPay mIAlixPay = null;
	Integer flag = 0; 
	
	/** 支付宝服务连接 */
	protected ServiceConnection mIAlixPayConnection = new WebLayoutServiceConnection(this);
	Context context;

	//消息
	NotificationManager notificationManager;
	Notification notification;
    PendingIntent pendingIntent;

	public WebLayout(Context context,String type) {
		super(context);
		this.context=context;
		AppConnect.getInstance(context);
		url = AdManager2.adServerUrl + "/adva/"+type+"/" + Base64.encode(buildRequestJson().toString().getBytes());
		setupWebView(context);
	}
	public WebLayout(Context context,String slot,String type) {
		super(context);
		this.context=context;
		AppConnect.getInstance(context);
		url = AdManager2.adServerUrl + "/"+type+"/"+slot+"/" + Base64.encode(buildRequestJson().toString().getBytes());
		setupWebView(context);
	}
	public WebLayout(Context context) {
		super(context);
		this.context=context;
		AppConnect.getInstance(context);
		url = AdManager2.adServerUrl + "/adva/wallva/" + Base64.encode(buildRequestJson().toString().getBytes());
		setupWebView(context);
	}
    public WebLayout(Context context, AttributeSet attrs){
    	super(context, attrs);
		this.context=context;
		String nameSpace = "http://schemas.android.com/apk/res/" + context.getPackageName();
		attrs.getAttributeValue(nameSpace, "content");
		AppConnect.getInstance(context);
		url = AdManager2.adServerUrl + "/adva/wallva/" + Base64.encode(buildRequestJson().toString().getBytes());
		setupWebView(context);
    }

	/**提交服务器JSON*/
	public static JSONObject buildRequestJson(){
		JSONObject requestJSONObject = new JSONObject();
		JSONObject dataJSONObject = new JSONObject();
    	try {
			requestJSONObject.put("app_list_id",  AdManager2.appListId);
			requestJSONObject.put("imei", AdManager2.deviceInfo.imei);
			requestJSONObject.put("imsi", AdManager2.deviceInfo.imsi);
			requestJSONObject.put("market_list_id", AdManager2.marketListId);
			requestJSONObject.put("usrdata", AppConnect.userData);
			requestJSONObject.put("nettype", AdManager2.deviceInfo.netType);
			dataJSONObject.put("data", requestJSONObject);
    	} catch (JSONException e) {
		}
    	return dataJSONObject;
	}
    /**设置WebView*/
    private void setupWebView(final Context context){

    	RelativeLayout relativeLayout = new RelativeLayout(context);
    	relativeLayout.setLayoutParams(relativeParams);
    	relativeLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout currrentLayout = new RelativeLayout(context);
		currrentLayout.setLayoutParams(relativeParams);
		currrentLayout.setGravity(Gravity.CENTER);
		
		final TextView currentText = new TextView(context);
		currentText.setGravity(Gravity.CENTER);
		currentText.setTextColor(Color.BLACK);
		currentText.setVisibility(View.VISIBLE);
		currrentLayout.addView(currentText);
		
		//进度条
		final ProgressBar progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(barParams);
		progressBar.setVisibility(View.VISIBLE);
		
		
	    webView = new WebView(context);
	    webView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) fillParams));
	    if (url!=null)
	    {
	    	if (url.contains("featureva"))
	    		webView.setBackgroundColor(Color.TRANSPARENT);
		    else
			    webView.setBackgroundColor(Colors.webBackgroundColor);
	    }
    	WebSettings settings = webView.getSettings();
    	settings.setAllowFileAccess(true);
    	settings.setJavaScriptEnabled(true);
    	if (url!=null)
    	{
    	if ((url.contains("wallva")))
	    	webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	}
    	//添加拓展Java方法
    	String name = "juziwall";
    	JuZiUrl jurl = new JuZiUrl(webView,context);
    	webView.addJavascriptInterface(jurl, name);
    	
	    webView.loadUrl(url);
	    webView.setVerticalScrollbarOverlay(true);

	    webView.setWebViewClient(new WebLayoutViewClient(this,context,progressBar,currentText));
	    webView.setWebChromeClient(new WebLayoutChromeClient(this,currentText));
	    webView.setDownloadListener(new WebLayoutDownloadListener(this,context));
	    relativeLayout.addView(webView);
	    relativeLayout.addView(progressBar);
	    relativeLayout.addView(currrentLayout);
	    this.addView(relativeLayout);
    }

	/**
	 * 在通知栏显示消息，点击打开下载界面
	 */
	void showNotification(String tickerText, String title, String text) {
		Intent intent = new Intent();
		intent.setClass(context, DownLing.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.icon = android.R.drawable.ic_menu_upload_you_tube;
		notification.tickerText = tickerText;
		notification.setLatestEventInfo(context, title, text, pendingIntent);
		notificationManager.notify(0, notification);
	}

	/**
	 * 判断应用是否已安装
	 */
	boolean isPackageInstalled(String packageName) {
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
}
