/*
 * Lazily created singleton whose constructor reads payment settings from the cha.pro asset and
 * copies them as string extras onto the host activity's intent. It then reads those extras back to
 * build an OrderInfo and a one-item PayPal invoice for the PayPalCheckout singleton, so the
 * activity's intent is the shared storage between the two steps of loadChargeConfig.
 * startFortumoCharge launches FortumoChargeActivity for a result with request code 1, which the
 * host activity receives in onActivityResult.
 */
package com.garsario.pay.chargelib;

import android.app.Activity;
import android.content.Intent;

import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;
import com.garsario.pay.chargelib.order.OrderInfo;
import com.garsario.pay.chargelib.paypal.PayPalCheckout;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Properties;

public final class ChargeManager
{

	 /**
	  * Created on the first getInstance call and then kept; it holds the activity from that first
	  * call.
	  */
	 private static ChargeManager instance = null;

    private Activity           activity;
    private final boolean debugMode = false;
    private final boolean fortumoEnabled = true;
    private final boolean paypalEnabled = true;
	

	private ChargeManager(Activity mActivity){
		activity = null;
		activity = mActivity;
		loadChargeConfig();
	}
	
	/**
     * Gets the single instance of the <code>ChargeManager</code> object.
     * @return the single instance
     */
	public static ChargeManager getInstance(Activity activity){
        // Later calls ignore their activity argument and return the instance bound to the first
        // one.
        if (instance == null) {
            instance = new ChargeManager(activity);
        }
        return instance;
	}
	
	/**
	 * Initiates the Fortumo charging procedure.
	 */
	public final void startFortumoCharge() {
		Intent intent = new Intent();
		intent.setClass(activity, FortumoChargeActivity.class);
		activity.startActivityForResult(intent, 0x01);
	}
	
	/**
	 * Loads configuration for in-app payments.
	 */
	public final void loadChargeConfig(){
	    // Set before the properties are read, so product_id is present even if the asset cannot be
	    // opened.
	    activity.getIntent().putExtra("product_id", "01");
	    try {
	    	InputStream inputStream = activity.getAssets().open("cha.pro");
			Properties properties = new Properties();
			properties.load(inputStream);
			String chargeType = properties.getProperty("ChargeType");
	        String gamePrice = properties.getProperty("Fee");
	        String channelId = properties.getProperty("channelId");
	        String gameId = properties.getProperty("gameId");
	        String cpId = properties.getProperty("cpId");
	        String uid = properties.getProperty("param0");
	        String appName = properties.getProperty("param1");       
	        String anyThing = properties.getProperty("param2");       
	        String param3 = properties.getProperty("param3");       
	        String param4 = properties.getProperty("param4");       
	        String usd = properties.getProperty("USD");
	        
			// getProperty returns null for a missing key, and those nulls are stored as extras
			// too.
			Intent mIntent = activity.getIntent();
			mIntent.putExtra("ChargeType", chargeType);
			mIntent.putExtra("Fee", gamePrice);
			mIntent.putExtra("channelId", channelId);
			mIntent.putExtra("gameId", gameId);
			mIntent.putExtra("cpId", cpId);
			mIntent.putExtra("param0", uid);
			mIntent.putExtra("param1", appName);
			mIntent.putExtra("param2", anyThing);
			mIntent.putExtra("param3", param3);
			mIntent.putExtra("param4", param4);
			mIntent.putExtra("USD", usd);
			inputStream.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		 // This block reads back from the intent rather than from the properties, so it still runs
		 // on whatever extras the intent holds when the asset failed to load.
		 try {
				float usd = 0.0f;
                try {
                    String uds = activity.getIntent().getStringExtra("USD");
                    // An empty or missing USD falls back to 1.99, and a non-numeric value such as
                    // "abc" throws and also gives 1.99.
                    if (uds != null && !uds.equals(""))
                        usd = Float.parseFloat(uds);
                    else
                        usd = 1.99F;
                } catch (Exception e) {
                    e.printStackTrace();
                    usd = 1.99F;
                }
                String gameName = activity.getIntent().getStringExtra("gameId");
                String userId = null;
                try {
                    userId = activity.getIntent().getStringExtra("param0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String payPlanDesc = activity.getIntent().getStringExtra("param3");
                String productName2 = activity.getIntent().getStringExtra("param4");
                OrderInfo orderinfo = new OrderInfo();
                orderinfo.setGameId(gameName);
                orderinfo.setUserId(userId);
                orderinfo.setAmount(usd);
                orderinfo.setDescription(payPlanDesc);
                PayPalInvoiceData paypalinvoicedata = new PayPalInvoiceData();
                PayPalInvoiceItem paypalinvoiceitem = new PayPalInvoiceItem();
                paypalinvoiceitem.setID(gameName);
                paypalinvoiceitem.setName(productName2);
                paypalinvoiceitem.setQuantity(1);
                // new BigDecimal(float) keeps the float's binary value, so 1.99F becomes about
                // 1.9900000095 rather than exactly 1.99; total and unit price match because the
                // quantity is 1.
                paypalinvoiceitem.setTotalPrice(new BigDecimal(usd));
                paypalinvoiceitem.setUnitPrice(new BigDecimal(usd));
                paypalinvoicedata.add(paypalinvoiceitem);
                orderinfo.setInvoiceData(paypalinvoicedata);
                PayPalCheckout paypalcheckout = PayPalCheckout.getInstance();
                paypalcheckout.setActivity(activity);
                paypalcheckout.setOrderInfo(orderinfo);
                paypalcheckout.init();
		 } catch (Exception e) {
			// Failures here are only printed, so the caller gets no signal that PayPal setup did
			// not finish.
			System.out.print(e.getMessage());
		 }
		 
		 
	}
}
