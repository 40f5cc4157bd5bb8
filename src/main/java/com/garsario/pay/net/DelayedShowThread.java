package com.garsario.pay.net;

/**
 * waits, then has the owner's handler build and show the banner overlay
 * */
final class DelayedShowThread extends Thread {
	private AdMobView owner;

	DelayedShowThread(AdMobView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		owner.handler.sendEmptyMessage(1);
	}
}
