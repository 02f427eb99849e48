/*
 * Builder around HttpTask. getInstance, setUrl and setParams gather the request, and execute turns
 * the answer into exactly one call of onSuccess or onError on the main thread. A failed request,
 * or a non-zero code carrying msg, becomes an error. Otherwise "data" is parsed by Gson into the
 * type argument read from the response object's class.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/** Runs an HttpTask and reads the open API's answer {"code":0,"msg":"…","data":{…}}. */
public class BelrevexHttpTaskWrapper<T> {
	private final Context context;
	private final BelrevexHttpResponse<T> response;
	private String url;
	private Map<String, String> params;

	private BelrevexHttpTaskWrapper(Context context, BelrevexHttpResponse<T> response) {
		this.context = context;
		this.response = response;
	}

	public static <T> BelrevexHttpTaskWrapper<T> getInstance(Context context, BelrevexHttpResponse<T> response) {
		return new BelrevexHttpTaskWrapper<T>(context, response);
	}

	public BelrevexHttpTaskWrapper<T> setUrl(String url) {
		this.url = url;
		return this;
	}

	public BelrevexHttpTaskWrapper<T> setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public void execute() {
		new HttpTask(context, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String result) {
				if (status != 1) {
					response.onError(new BelrevexException(result));
					return;
				}
				JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
				if (answer.get("code").getAsInt() != 0) {
					response.onError(new BelrevexException(answer.get("msg").getAsString()));
					return;
				}
				T data = new Gson().fromJson(answer.get("data"), dataType());
				response.onSuccess(data);
			}
		}).setUrl(url).setParams(params).executeOnHttpTaskExecutor();
	}

	/** T, as the response's class gives it: new BelrevexHttpResponse<UserLoginResponse>() { … } */
	private Type dataType() {
		// The response must be an anonymous class whose first interface is BelrevexHttpResponse
		// with a concrete argument. A lambda or a raw implementation has a plain Class there, and
		// this cast throws ClassCastException.
		return ((ParameterizedType) response.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
	}
}
