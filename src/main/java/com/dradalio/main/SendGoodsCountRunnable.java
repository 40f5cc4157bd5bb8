package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendGoodsCountRunnable implements Runnable {
   private TheAdVirtualGoods goods;
   private final ProgressDialog dialog;

   SendGoodsCountRunnable(TheAdVirtualGoods goodsX,ProgressDialog dialogX) {
       goods = goodsX;
       dialog = dialogX;
   }
   
   @Override
   public final void run() {
   		JSONArray ja = new JSONArray();
   		try {
   			for(int i = 0; i<goods.goodsTotal;i++)
   			{
   				JSONObject jo = new JSONObject();
   				jo.put("vgood_id", goods.goodsIds[i]);
   				if (goods.goodsStates[i].equals("1")) jo.put("scnt", "0");
   				else jo.put("scnt",goods.goodsCounts[i]==null?"0":goods.goodsCounts[i]);
   				ja.put(i, jo);
   			}
   		} catch (JSONException e) {
   			e.printStackTrace();
   		}
   		String response = AdApiClient.saveGoods(ja);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (response.equals("succ"))
        {
        	for(int i = 0; i<goods.goodsTotal;i++)
        		bundle.putString(""+goods.goodsIds[i], goods.goodsCounts[i]==null?"0":goods.goodsCounts[i]);	
        }
        else
        {
        	for(int i = 0; i<goods.goodsTotal;i++)
        		bundle.putString(""+goods.goodsIds[i],goods.goodsStates[i]!=null?(goods.goodsStates[i].equals("1")?"1":"0"):"0");	
        }
        if (dialog != null) dialog.cancel();
        intent.putExtras(bundle);
        goods.activity.setResult(AdManager2.goodsResultCode, intent);
        TheAdVirtualGoods.canPlay = true;
        goods.finish();
   }

}
