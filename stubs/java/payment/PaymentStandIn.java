/*
 * Payment stand-in, written for this project: the app names no payment provider, so AcBuyHp
 * hands its order here. It answers unpaid unless a test has called setPaidForTest(true).
 */
package payment;

import android.content.Context;
import android.util.Log;

public class PaymentStandIn {

	private static volatile boolean paid;

	/** Returns whether the order was paid. */
	public static boolean pay(Context context, String orderId, String price) {
		Log.i("PaymentStandIn", "order " + orderId + " price " + price + " paid " + paid);
		return paid;
	}

	/** Only tests call this. */
	public static void setPaidForTest(boolean paid) {
		PaymentStandIn.paid = paid;
	}
}
