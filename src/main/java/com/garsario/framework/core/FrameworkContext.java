package com.garsario.framework.core;

import com.garsario.framework.plugin.gcf.util.SmsListener;

/**
 * The framework's shared state: the host that runs the MIDlet (null when none is alive) and the
 * listener of incoming SMS.
 */
public final class FrameworkContext {
	private static final FrameworkContext instance = new FrameworkContext();
	private volatile Host host;
	private volatile SmsListener smsListener;

	private FrameworkContext() {
	}

	public static FrameworkContext getInstance() {
		return instance;
	}

	public Host getHost() {
		return host;
	}

	public void setHost(Host host) {
		this.host = host;
	}

	public SmsListener getSmsListener() {
		return smsListener;
	}

	public void setSmsListener(SmsListener smsListener) {
		this.smsListener = smsListener;
	}
}
