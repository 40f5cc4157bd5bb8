package com.garsario.framework.core;

/**
 * The framework's shared state: the host that runs the MIDlet (null when none is alive).
 */
public final class FrameworkContext {
	private static final FrameworkContext instance = new FrameworkContext();
	private volatile Host host;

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
}
