/*
 * Carries the text given to onError: either the HTTP failure text or the API's msg.
 */
package com.belrevex.open.fastaccess.channel.util;

public class BelrevexException extends Exception {
	public BelrevexException(String message) {
		super(message);
	}
}
