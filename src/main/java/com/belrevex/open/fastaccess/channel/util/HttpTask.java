/*
 * One-shot request run off the main thread. setUrl and setParams configure it, and
 * executeOnHttpTaskExecutor runs doInBackground on a shared pool. onPostExecute then passes the
 * status and text to the callback. status becomes 1 only after a 200 body has been read in full.
 * Otherwise the text is the HTTP code line or the exception's message.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** GET without params, form-encoded POST with them; the answer goes to getMsg on the main thread. */
public class HttpTask extends AsyncTask<Void, Void, String> {
	/**
	 * A cached pool lets requests run side by side instead of queueing on AsyncTask's serial
	 * default executor.
	 */
	private static final Executor HTTP_TASK_EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	private final AsyncHttpResponse response;
	private String url;
	private Map<String, String> params;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it with the
	 * result visible.
	 */
	private int status;

	public HttpTask(Context context, AsyncHttpResponse response) {
		this.response = response;
	}

	public HttpTask setUrl(String url) {
		this.url = url;
		return this;
	}

	public HttpTask setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	/**
	 * As with any AsyncTask, an instance runs once; a second call throws IllegalStateException.
	 */
	public void executeOnHttpTaskExecutor() {
		executeOnExecutor(HTTP_TASK_EXECUTOR);
	}

	@Override
	protected String doInBackground(Void... args) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Pairs are joined in the map's iteration order. For example, a LinkedHashMap
					// {passport="a b", password=x} gives passport=a+b&password=x.
					form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				// Enabling output makes HttpURLConnection send a POST; an empty but non-null map
				// still posts an empty body.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// For example "HTTP 404 Not Found", with status left at 0.
				return "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			status = 1;
			return body.toString("UTF-8");
		} catch (IOException e) {
			return e.getMessage();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		response.getMsg(status, result);
	}
}
