/*
 * Callback through which HttpTask hands back its outcome from onPostExecute.
 */
package com.belrevex.open.fastaccess.channel.util;

public interface AsyncHttpResponse {
	/** status 1 with the body when the server answered 200, else 0 with the error's text */
	void getMsg(int status, String result);
}
