package verify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.boku.mobile.android.PaymentPanelActivity;
import com.boku.mobile.api.ClientState;

import core.Transaction;
import http.HttpHandler;
import prepare.PrepareResponse;
import standin.BillingApi;
import verification.VerifyResponse;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionVerifierTest {
	private static Message verify(BillingApi api) throws Exception {
		PaymentPanelActivity screen = Robolectric.buildActivity(PaymentPanelActivity.class).setup().get();
		Transaction transaction = new Transaction("t1", "s3cret", api.getBaseUrl() + "/verify?trx-id=t1");
		Thread verifier = new Thread(new TransactionVerifier(screen, screen.handler, new HttpHandler(), transaction,
				new PrepareResponse(Collections.emptyList(), "3", "0")));
		verifier.start();
		verifier.join(10000);
		api.stop();
		assertFalse(verifier.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.messages.size());
		return screen.messages.get(0);
	}

	@Test
	public void unpaidIsReportedAsFailureAndPaidAsSuccess() throws Exception {
		Message unpaid = verify(new BillingApi());
		assertEquals(306, unpaid.what);
		assertEquals(ClientState.FAILED, ((VerifyResponse) unpaid.obj).getState());

		Message paid = verify(new BillingApi() {
			@Override
			protected String paymentState() {
				return "SUCCESS";
			}
		});
		assertEquals(111, paid.what);
		assertEquals(ClientState.SUCCESS, ((VerifyResponse) paid.obj).getState());
	}
}
