/*
 * An immutable store response: a numeric code plus a message. Only 0 counts as success; any other
 * code is a failure.
 */
package com.solrolix.pay.util;

/**
 * The store's answer to one request: response 0 is success.
 */
public class IabResult {
	private final int _response;
	private final String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message;
	}

	public boolean isSuccess() {
		return _response == 0;
	}

	public int getResponse() {
		return _response;
	}

	public String getMessage() {
		return _message;
	}
}
