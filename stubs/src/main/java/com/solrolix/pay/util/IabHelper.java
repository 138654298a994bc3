// Stand-in for Google Play billing (the store), not the real service. It answers unpaid: a
// purchase fails unless a test has called setPaymentAllowed(true). A paid purchase gets an order id
// and a token of its own and stays owned on this device until it is consumed.
package com.solrolix.pay.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private static final String TAG = "IabHelper";
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static boolean paymentAllowed = false;
	private static int orderCount = 0;

	public IabHelper(Context context) {
	}

	/** For tests only. */
	public static void setPaymentAllowed(boolean allowed) {
		paymentAllowed = allowed;
	}

	public List<Purchase> queryPurchases() {
		return new ArrayList<Purchase>(owned);
	}

	/** The paid purchase, or null when the store refuses payment. */
	public Purchase purchase(String sku, String developerPayload) {
		// Unlike Play billing, no user is asked and nothing is charged; the test flag alone
		// decides.
		if (!paymentAllowed) {
			Log.d(TAG, "purchase " + sku + ": not paid");
			return null;
		}
		Purchase purchase = new Purchase("GPA.0000-" + (++orderCount), sku,
				UUID.randomUUID().toString(), developerPayload);
		owned.add(purchase);
		return purchase;
	}

	public void consume(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(owned.remove(purchase) ? new IabResult(0, "Consumed " + purchase.getSku())
					: new IabResult(8, "Item not owned: " + purchase.getSku()));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}
}
