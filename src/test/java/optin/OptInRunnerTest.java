package optin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SmsManager;

import com.boku.mobile.android.PaymentPanelActivity;

import core.Transaction;
import http.HttpHandler;
import prepare.OptInStep;
import prepare.PrepareResponse;
import sms.SmsScheduler;
import standin.BillingApi;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class OptInRunnerTest {
	private final PaymentPanelActivity screen = Robolectric.buildActivity(PaymentPanelActivity.class).setup().get();
	private String retryDelay = "10";

	private Thread start(String base, OptInStep... steps) {
		screen.transaction = new Transaction("t1", "s3cret", base + "/verify");
		Thread runner = new Thread(new OptInRunner(screen, new PrepareResponse(Arrays.asList(steps), "3", "1"),
				screen.handler, new SmsScheduler(), retryDelay, screen.optInPermit, screen.inputPermit, new HttpHandler(),
				screen.transaction, screen.stepInput));
		runner.start();
		return runner;
	}

	private List<Integer> codes() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> codes = new ArrayList<>();
		screen.messages.forEach(m -> codes.add(m.what));
		return codes;
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void preparedRunSignsCallsSendsMoAndSendsMatchedPin() throws Exception {
		BillingApi api = new BillingApi();
		String base = api.getBaseUrl();
		Thread runner = start(base, new OptInStep("START_PROGRESS_CHECK", null, null),
				new OptInStep("HTTP", base + "/optin?msisdn=15550001&note=", null),
				new OptInStep("INPUT1", null, null),
				new OptInStep("SEND_MO", "12345", "PAY ${Zip}"),
				new OptInStep("WAIT_FOR_MT_PIN", null, "PIN \\d{4}"),
				new OptInStep("SEND_PIN", base + "/pin?pin=${MT_PIN_TEXT}", null),
				new OptInStep("SEND_PIN", base + "/confirm", null));

		waitFor(() -> codes().size() == 2);
		assertEquals(Arrays.asList(109, 114), codes());
		Map<String, String> sent = new HttpHandler().parseQuery(api.getRequests().get(0).split("\\?")[1]);
		assertTrue(api.getRequests().get(0).startsWith("/optin?"));
		assertEquals("15550001", sent.get("msisdn"));
		assertEquals("", sent.get("note"));
		assertEquals("android", sent.get("client-type"));
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> p : new TreeMap<>(sent).entrySet()) {
			if (!p.getKey().equals("sig") && !p.getValue().isEmpty()) {
				signed.append(p.getKey()).append(p.getValue());
			}
		}
		assertEquals(md5(signed + "s3cret"), sent.get("sig"));

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Object before = sms.getLastSentTextMessageParams();
		screen.onInput("Zip", "90210");
		waitFor(() -> sms.getLastSentTextMessageParams() != before && runner.getState() == Thread.State.WAITING);
		assertEquals("12345", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("PAY 90210", sms.getLastSentTextMessageParams().getText());
		assertEquals(1, api.getRequests().size());

		screen.onMessageReceived("PIN 4321");
		runner.join(10000);
		assertFalse(runner.isAlive());
		assertEquals(Arrays.asList(109, 114), codes());
		assertEquals(3, api.getRequests().size());
		assertEquals("PIN 4321", new HttpHandler().parseQuery(api.getRequests().get(1).split("\\?")[1]).get("pin"));
		assertTrue(api.getRequests().get(2).startsWith("/confirm?client-"));
		api.stop();
	}

	@Test
	public void runWhoseCallsFailReportsNetworkFailureAfterRetries() throws Exception {
		BillingApi api = new BillingApi();
		api.stop();
		Thread runner = start(api.getBaseUrl(), new OptInStep("HTTP", api.getBaseUrl() + "/optin?msisdn=1", null),
				new OptInStep("START_PROGRESS_CHECK", null, null));
		runner.join(30000);
		assertFalse(runner.isAlive());
		assertEquals(Arrays.asList(301), codes());
	}

	@Test
	public void aCallThatSucceedsOnItsLastTryGoesOn() throws Exception {
		BillingApi api = new BillingApi();
		api.failures = 3;
		Thread runner = start(api.getBaseUrl(), new OptInStep("HTTP", api.getBaseUrl() + "/optin?msisdn=1", null),
				new OptInStep("START_PROGRESS_CHECK", null, null));
		runner.join(30000);
		assertFalse(runner.isAlive());
		assertEquals(4, api.getRequests().size());
		assertEquals(Arrays.asList(109), codes());
		api.stop();
	}

	@Test
	public void aRunInterruptedAfterItsMoStops() throws Exception {
		retryDelay = "60000";
		Thread runner = start("http://127.0.0.1:1", new OptInStep("SEND_MO", "12345", "PAY"), new OptInStep("WAIT_FOR_MT", null, null));
		waitFor(() -> runner.getState() == Thread.State.TIMED_WAITING);
		runner.interrupt();
		runner.join(5000);
		assertFalse(runner.isAlive());
	}
}
