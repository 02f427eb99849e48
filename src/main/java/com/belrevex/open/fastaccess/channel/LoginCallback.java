/*
 * Login outcome for the game. In the tests, a back press gives onLoginFailed(null).
 */
package com.belrevex.open.fastaccess.channel;

public interface LoginCallback {
	void onLoginSuccess(UserLoginResponse user);

	void onLoginFailed(String message);
}
