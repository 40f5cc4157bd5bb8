package com.garsario.framework.plugin.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;

import com.garsario.framework.core.JoyLibActivity;
import com.garsario.framework.plugin.gcf.util.BinarySmsMessage;
import com.garsario.framework.plugin.gcf.util.SmsReceiverService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The SMS and socket plug-ins, with a JoyLibActivity (running an idle MIDlet) as their host. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
	public static class IdleMIDlet extends MIDlet {
		public void startApp() {}
		public void pauseApp() {}
		public void destroyApp(boolean unconditional) {}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity host;

	@Before
	public void startTheHost() {
		ActivityInfo info = new ActivityInfo();
		info.name = JoyLibActivity.class.getName();
		info.packageName = app.getPackageName();
		info.metaData = new Bundle();
		info.metaData.putString("midlet", IdleMIDlet.class.getName());
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		host = Robolectric.buildActivity(JoyLibActivity.class).setup().get();
	}

	/** sends on a thread of its own, as send blocks; the thread ends with what send threw, if anything */
	private Thread sendOnAThread(final AndroidMessageConnection conn, final Message msg, final AtomicReference<Exception> thrown) {
		Thread t = new Thread() {
			public void run() {
				try {
					conn.send(msg);
				} catch (Exception e) {
					thrown.set(e);
				}
			}
		};
		t.start();
		return t;
	}

	private static ShadowSmsManager.TextSmsParams waitForTheSms(ShadowSmsManager sms, ShadowSmsManager.TextSmsParams previous) throws InterruptedException {
		for (int i = 0; i < 250 && sms.getLastSentTextMessageParams() == previous; i++) {
			Thread.sleep(20);
		}
		return sms.getLastSentTextMessageParams();
	}

	/** gives the device an SMS service (subscription 1) for SmsManager to divide messages by */
	private static void installAnSmsService() throws Exception {
		Class<? extends IInterface> iSms = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		ShadowServiceManager.addBinderService("isms", iSms, (IInterface) Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[] { iSms },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? Boolean.FALSE
						: method.getReturnType() == IBinder.class ? new Binder() : null));
	}

	@Test
	public void aTextMessageIsSentAndSendReturnsOnlyOnceSmsSentReportsSuccess() throws Exception {
		installAnSmsService();
		AndroidMessageConnection conn = new AndroidMessageConnection("sms://5550100");
		TextMessage msg = (TextMessage) conn.newMessage("text");
		msg.setPayloadText("BUY 1");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		AtomicReference<Exception> thrown = new AtomicReference<Exception>();

		Thread sender = sendOnAThread(conn, msg, thrown);
		ShadowSmsManager.TextSmsParams sent = waitForTheSms(sms, null);
		assertEquals("5550100", sent.getDestinationAddress());
		assertEquals("BUY 1", sent.getText());
		sender.join(500);
		assertTrue("send waits for SMS_SENT", sender.isAlive());
		sent.getSentIntent().send(host, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		sender.join(5000);
		assertFalse(sender.isAlive());
		assertNull(thrown.get());

		TextMessage again = (TextMessage) conn.newMessage("text");
		again.setPayloadText("BUY 2");
		sender = sendOnAThread(conn, again, thrown);
		sent = waitForTheSms(sms, sent);
		sent.getSentIntent().send(host, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		sender.join(5000);
		assertTrue(thrown.get() instanceof InterruptedIOException);
	}

	@Test(expected = IllegalArgumentException.class)
	public void newMessageRefusesAnUnknownType() {
		new AndroidMessageConnection(null).newMessage("multipart");
	}

	/** a GSM SMS-DELIVER PDU from a national number, its text in UCS-2 */
	private static byte[] deliverPdu(String from, String text) {
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		byte[] pdu = new byte[4 + digits.length() / 2 + 10 + ud.length];
		int i = 0;
		pdu[i++] = 0x00; // no SMSC
		pdu[i++] = 0x04; // SMS-DELIVER
		pdu[i++] = (byte) from.length();
		pdu[i++] = (byte) 0x81;
		for (int d = 0; d < digits.length(); d += 2) {
			pdu[i++] = (byte) (Character.digit(digits.charAt(d + 1), 16) << 4 | Character.digit(digits.charAt(d), 16));
		}
		pdu[i++] = 0x00; // protocol
		pdu[i++] = 0x08; // UCS-2
		byte[] time = {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
		System.arraycopy(time, 0, pdu, i, 7);
		i += 7;
		pdu[i++] = (byte) ud.length;
		System.arraycopy(ud, 0, pdu, i, ud.length);
		return pdu;
	}

	@Test
	public void anIncomingSmsReachesTheListenerAndReceiveGivesItsSenderAndText() throws Exception {
		AndroidMessageConnection conn = new AndroidMessageConnection("sms://5550100");
		final CountDownLatch told = new CountDownLatch(1);
		final AtomicReference<Message> got = new AtomicReference<Message>();
		conn.setMessageListener(c -> { // the listener receives the message it is told of
			try {
				got.set(c.receive());
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			told.countDown();
		});

		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("5551234", "CODE 42") }).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SmsReceiverService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(SmsReceiverService.class, start).create().startCommand(0, 1);

		assertTrue(told.await(5, TimeUnit.SECONDS));
		assertEquals("5551234", got.get().getAddress());
		assertEquals("CODE 42", ((TextMessage) got.get()).getPayloadText());
	}

	@Test
	public void aBinaryMessageGoesToTheNumberOnItsPortAndALongTextCountsItsParts() throws Exception {
		installAnSmsService();
		AndroidMessageConnection conn = new AndroidMessageConnection("sms://5550123:50000");
		BinarySmsMessage msg = (BinarySmsMessage) conn.newMessage("binary");
		msg.setPayloadData(new byte[] {1, 2, 3});
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sendOnAThread(conn, msg, new AtomicReference<Exception>());
		for (int i = 0; i < 250 && sms.getLastSentDataMessageParams() == null; i++) {
			Thread.sleep(20);
		}
		assertEquals("5550123", sms.getLastSentDataMessageParams().getDestinationAddress());
		assertEquals(50000, sms.getLastSentDataMessageParams().getDestinationPort() & 0xFFFF);

		TextMessage text = (TextMessage) conn.newMessage("text");
		text.setPayloadText(new String(new char[200]).replace('\0', 'a'));
		assertEquals(2, conn.numberOfSegments(text));
	}

	@Test
	public void aSocketExchangesDataWithAServerAndIsRefusedWithoutNetwork() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread echo = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					new DataOutputStream(s.getOutputStream()).writeUTF("echo " + new DataInputStream(s.getInputStream()).readUTF());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		echo.start();
		String uri = "socket://127.0.0.1:" + server.getLocalPort();

		SocketConnectionImpl conn = new SocketConnectionImpl(uri, 3);
		conn.openDataOutputStream().writeUTF("ping");
		assertEquals("echo ping", conn.openDataInputStream().readUTF());
		conn.close();
		try {
			new SocketConnectionImpl(uri, 1).openOutputStream();
			fail("a read-only connection gave an output stream");
		} catch (IOException expected) {
		}

		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		try {
			new SocketConnectionImpl(uri, 3);
			fail("connected without a network");
		} catch (IOException expected) {
		}
		server.close();
	}
}
