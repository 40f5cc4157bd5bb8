/*
 * Main activity that, when created, starts LTCharge library setup on a background thread, starts a
 * PostBehaviorStatusThread, sets the layout, posts behavior data and shows an AdMob banner.
 * onResume and onDestroy call LTCharge's static earnCurrency and destroyCurrency. onActivityResult
 * turns results for request codes 1 and 505 into gifts, and for code 1 it also passes a result
 * code to the LTCharge singleton.
 */
package com.garsario.game101.en;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garsario.biz.PostBehavior;
import com.garsario.framework.core.JoyLibActivity;
import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.pay.net.AdMobView;
import com.garsario.pay.net.PostBehaviorStatusThread;

/** 
 * HDWApp_en is the main activity for the application.
 * 
 * @see android.app.Activity
 */
public class HDWApp_en extends JoyLibActivity {
	
	AdMobView adView = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activity view assigned to LTCharge
		LTCharge.hostActivity = this;
		// Library init runs off the UI thread, so onCreate goes on to set the layout without
		// waiting for it.
		Thread myth = new Thread(){
		public void run(){
			LTCharge ltChg = LTCharge.getInstance();
			ltChg.initLTChargeLibrary();
		}
		};
		myth.start();
		PostBehaviorStatusThread pbst = new PostBehaviorStatusThread(this,1);
		pbst.start(); 
		setContentView(R.layout.main);
		PostBehavior.postData(this);
		adView = new AdMobView(this);
		adView.show();
		
	}
	
	@Override
	protected void onResume() { 
		super.onResume(); 
		LTCharge.earnCurrency();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy(); 
		LTCharge.destroyCurrency(); 
		adView.destroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode){
			case 1:
				// 5000 is the fallback passed to setResultCode when there is no intent or parsing
				// fails; a parsed ChargeResult replaces it, so "0" gives 0.
				int sResult = 5000;
				if (intent != null){
					Object objResult = (Object)(intent.getExtras().get("ChargeResult"));
					try{
						sResult = Integer.parseInt(objResult.toString());
						// credit_amount is parsed on its own; a non-numeric value throws, which
						// resets sResult to 5000 even if ChargeResult had already parsed.
						int result = Integer.parseInt((String)(intent.getExtras().getString("credit_amount")));
						if (result > 0) {
							Gift.giveGift(result);
						}
					}catch(Exception e){
						e.printStackTrace();
						sResult = 5000;
					}
				}
			// Runs whether or not an intent arrived, so LTCharge gets a code for every request-1
			// result.
			LTCharge mCharge = LTCharge.getInstance();
			mCharge.setResultCode(sResult);
			break;
			
			case 505:
				if(resultCode == RESULT_OK && intent != null){
					//Change amount
					int sAmount = intent.getIntExtra("GOLD", 0);
					Gift g = new Gift();
					g.addGift(sAmount);
				}
			break;
			
			case 2:
				Log.d("JoyLibActivity", "" + resultCode);
				break;
		}
	}

}
