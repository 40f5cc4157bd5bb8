package com.garsario.framework.core;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * What runs the MIDlet on Android (JoyLibActivity), as FrameworkContext.getHost() returns it.
 */
public interface Host {
	/** A handler of the UI thread. */
	Handler getHandler();

	Activity getActivity();

	ConnectivityManager getConnectivityManager();
}
