/*
 * A base activity that owns the IabHelper and turns its results into PaymentUtil callbacks. The
 * helper exists only after onCreate, so pull, pay and consume must come later.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

/**
 * The activity that talks to the store. PaymentUtil calls it on the UI thread, and it answers
 * through PaymentUtil.onPull, PaymentUtil.onPay and the consume listener.
 */
public class PurchaseActivity extends Activity {

	private IabHelper _iabHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_iabHelper = new IabHelper(this);
	}

	public void pull() {
		List<Purchase> owned = _iabHelper.queryPurchases();
		// A pull always reports STATUS_OK, with an empty array when nothing is owned.
		PaymentUtil.onPull(PaymentUtil.STATUS_OK, owned.toArray(new Purchase[owned.size()]));
	}

	public void pay(String productId, String developerPayload) {
		Purchase purchase = _iabHelper.purchase(productId, developerPayload);
		// A null purchase from the helper becomes STATUS_ERROR, passed along with that null.
		PaymentUtil.onPay(purchase != null ? PaymentUtil.STATUS_OK : PaymentUtil.STATUS_ERROR, purchase);
	}

	public void consume(List<Purchase> purchases, IabHelper.OnConsumeMultiFinishedListener listener) {
		_iabHelper.consume(purchases, listener);
	}
}
