/*
 * Stand-in for Alipay's MobileSecurePay service interface (AIDL IAlixPay), which no served
 * package provides: the type and Stub.asInterface that the ad wall's service connections use.
 * It makes no payments.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAlixPay extends IInterface {

	abstract class Stub extends Binder implements IAlixPay {
		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** The service's interface when it lives in this process; null otherwise. */
		public static IAlixPay asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IAlixPay ? (IAlixPay) local : null;
		}
	}
}
