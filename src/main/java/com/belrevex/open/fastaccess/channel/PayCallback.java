/*
 * Pay outcome for the game. In the tests, closing the pay screen gives onFail("Pay Cancel").
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {
	void onSuccess(String message);

	void onFail(String message);
}
