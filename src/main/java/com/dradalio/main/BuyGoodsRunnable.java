package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *购买动作
 **/
final class BuyGoodsRunnable implements Runnable {
	private GoodsHolder owner;
	private final ProgressDialog dialog;
	   
	   BuyGoodsRunnable(GoodsHolder ownerx,ProgressDialog dialogx) {
		   owner = ownerx;
	       dialog = dialogx;
	   }
	 @Override
	 public final void run() {
		 owner.goods.buyResponse=null;
		 	JSONObject requestJSONObject = new JSONObject();
		 	JSONObject dataJSONObject = new JSONObject();
			try {
				requestJSONObject.put("app_list_id", owner.goods.appListId);
				requestJSONObject.put("marketid_list_id", AdManager2.marketListId);
				requestJSONObject.put("imei", AdManager2.deviceInfo.imei);
				requestJSONObject.put("usrdata", AppConnect.userData);
				requestJSONObject.put("vgood_id",owner.goods.shopGoodsIds[owner.goods.selectedIndex]);
				dataJSONObject.put("data", requestJSONObject);
			} catch (JSONException e) {
			}
			String url = AdManager2.goodsServerUrl+"/idva/goodtrad/"+Base64.encode(dataJSONObject.toString().getBytes());
			String response=AdApiClient.fetchUrlContent(url);
			if(response!=null)
			{
					try {
						if (response.equals("lose"))
						{
							owner.goods.hintBox("\u8fde\u63a5\u5931\u8d25");
						}
						if(!response.equals(""))
						owner.goods.buyResponse=new String(Base64.decode(response));
					} catch (Exception ex) {
						owner.goods.buyResponse=null;
						ex.printStackTrace();
					}
			}
			dialog.cancel();
			try {
				if (owner.goods.buyResponse!=null)
				{
						JSONObject jsonobj=new JSONObject(owner.goods.buyResponse);
						if(!jsonobj.getString("code").equals("000"))
						{
							owner.goods.hintBox(jsonobj.getString("message"));
						if (jsonobj.getString("code").equals("002"))
						{
							Intent intent = new Intent();
					       intent.setPackage(null); 
					       intent.setClass(owner.goods.activity, WebActivity.class);
					       Bundle bundle = new Bundle();
					       bundle.putString("responseURL", owner.goods.webUrl);
					       intent.putExtras(bundle);
					       try{
					    	   owner.goods.activity.startActivity(intent);
					       }
					       catch(Exception ex)
					       {
					    	   ex.printStackTrace();
					       }
						}
					   }
						else
						{
							owner.goods.hintBox(jsonobj.getString("message"));
							owner.goods.delay(1);
						}
						
				}
				else owner.goods.hintBox("\u8d2d\u4e70\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8d2d\u4e70");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
