package com.lorlenor.android.owner.http;

import java.io.IOException;

/**
 * Exception to signal Base64 problems during processing.
 */
public class Base64DataException extends IOException {

	/**
	 * Extends IOException, so callers can catch it together with their other stream errors.
	 */
	public Base64DataException(String detailMessage) {
		super(detailMessage);
	}
}
