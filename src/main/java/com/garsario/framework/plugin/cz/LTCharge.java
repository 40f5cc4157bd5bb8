package com.garsario.framework.plugin.cz;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dradalio.main.AdManager2;
import com.dradalio.main.AppConnect;
import com.dradalio.main.Base64;
import com.dradalio.main.WebActivity;
import com.dradalio.main.WebLayout;
import com.garsario.pay.chargelib.ChargeListActivity;
import com.garsario.pay.chargelib.ChargeManager;
import com.garsario.pay.chargelib.rule.ChargeRule;
import com.garsario.pay.loader.PluginLoader;

import org.garsario.game.CGame;

/**
 * The game's purchases. startCharge opens the pay screen for the host (request code 1); the host
 * hands the answer to setResultCode. The game polls isStarted, isRunning and chargeSuccess, and
 * calls setStarted(false) once it has taken the result.
 */
public class LTCharge {

	/** The activity that opens the pay screens and receives their answers. */
	public static Activity hostActivity;

	private static LTCharge instance = null;

	private int price;
	private String successMsg;
	private volatile boolean started;
	private volatile boolean running;
	private volatile boolean success;

	public static synchronized LTCharge getInstance() {
		if (instance == null) {
			instance = new LTCharge();
		}
		return instance;
	}

	/**
	 * Blocking: extracts the pay plug-in and loads cha.pro into the host's intent.
	 */
	public void initLTChargeLibrary() {
		PluginLoader.extractPlugin(hostActivity);
		ChargeManager.getInstance(hostActivity);
	}

	/**
	 * The price of the next charge and the message shown when it is paid. A charge point chosen
	 * starts afresh: an earlier charge's answer (a gem purchase's, which the host takes) is not its own.
	 */
	public synchronized void setPrice(int price, String successMsg) {
		this.price = price;
		this.successMsg = successMsg;
		started = false;
		running = false;
		success = false;
	}

	/**
	 * Opens the pay screen with the pay types of cha.pro; the charge runs until it answers.
	 */
	public void startCharge() {
		success = false;
		running = true;
		started = true;
		final Intent intent = new Intent(hostActivity, ChargeListActivity.class);
		intent.putExtra("chargeRule", new ChargeRule(hostActivity.getIntent().getStringExtra("ChargeType")));
		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				hostActivity.startActivityForResult(intent, 1);
			}
		});
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean chargeSuccess() {
		return success;
	}

	/**
	 * Ends the running charge with a pay screen's answer (ChargeRule.PAID or another code). The
	 * first answer counts: the pay screen, left open under a Fortumo charge, answers again when it
	 * closes.
	 */
	public synchronized void setResultCode(int resultCode) {
		if (!running) {
			return;
		}
		success = resultCode == ChargeRule.PAID;
		running = false;
		if (success && successMsg != null) {
			Toast.makeText(hostActivity, successMsg.replace('&', '\n'), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the ad wall (request code 505); what it earns reaches the player through earnCurrency
	 * when the host resumes.
	 */
	public static void showOffersWall() {
		AppConnect.getInstance(hostActivity);
		final Intent intent = new Intent(hostActivity, WebActivity.class);
		intent.putExtra("responseURL", AdManager2.adServerUrl + "/adva/wallva/" + Base64.encode(WebLayout.buildRequestJson().toString().getBytes()));
		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				hostActivity.startActivityForResult(intent, 505);
			}
		});
	}

	/**
	 * Gives the player, as gold (Gift.addGift, as the host's 505 answer does), the currency that
	 * this device has earned on the ad wall, once: the ad server spends it first. Without a hero
	 * (at the title) it stays on the server until a later resume.
	 */
	public static void earnCurrency() {
		AppConnect.getInstance(hostActivity);
		if (CGame.players == null || CGame.players[0] == null) {
			return;
		}
		new Thread() {
			public void run() {
				int currency = AppConnect.getCurrency();
				if (currency > 0 && AppConnect.spendCurrency(currency)) {
					synchronized (CGame.class) {
						new Gift().addGift(currency);
					}
				}
			}
		}.start();
	}

	/**
	 * Releases what the ad library holds for the host.
	 */
	public static void destroyCurrency() {
		AppConnect.close();
	}
}
