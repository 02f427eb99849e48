/*
 * Typed result of BelrevexHttpTaskWrapper; the type argument also decides what "data" is parsed
 * into.
 */
package com.belrevex.open.fastaccess.channel.util;

public interface BelrevexHttpResponse<T> {
	void onSuccess(T data);

	void onError(BelrevexException e);
}
