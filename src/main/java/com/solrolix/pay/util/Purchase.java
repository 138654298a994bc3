/*
 * An immutable record of one store order: order id, sku, token and developer payload. Each is
 * stored exactly as given, with null allowed, since the constructor checks nothing.
 */
package com.solrolix.pay.util;

/**
 * An order from the store, owned until it is consumed.
 */
public class Purchase {
	private final String _orderId;
	private final String _sku;
	private final String _token;
	private final String _developerPayload;

	public Purchase(String orderId, String sku, String token, String developerPayload) {
		_orderId = orderId;
		_sku = sku;
		_token = token;
		_developerPayload = developerPayload;
	}

	public String getOrderId() {
		return _orderId;
	}

	public String getSku() {
		return _sku;
	}

	public String getToken() {
		return _token;
	}

	public String getDeveloperPayload() {
		return _developerPayload;
	}
}
