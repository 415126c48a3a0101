/*
 * Declares one method that returns a value as escaped JSON bytes.
 */
package com.lorlenor.android.owner.http;

public interface JsonValueInterface {
	public byte[] getEscapedJsonValue();
}
