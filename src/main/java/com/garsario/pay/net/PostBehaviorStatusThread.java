package com.garsario.pay.net;

import android.content.Context;

import com.garsario.biz.PostBehavior;
import com.garsario.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * posts a behaviour status (1: launched) with the device's details to the report server
 * */
public class PostBehaviorStatusThread extends Thread {
	private Context ctx;
	private int status;

	public PostBehaviorStatusThread(Context ctx, int status) {
		this.ctx = ctx;
		this.status = status;
	}

	@Override
	public void run() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Utils.combineBasicInfo(ctx, Utils.getUid(ctx), nvps);
		nvps.add(new BasicNameValuePair("status", String.valueOf(status)));
		PostBehavior.post(ctx, nvps);
	}
}
