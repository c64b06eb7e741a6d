package com.galbevel.gamm.sdk.net;

import com.galbevel.gamm.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs an HTTP GET on a background thread and reports the result to a {@link RequestListener}.
 * The listener is called on that background thread.
 */
public class AsyncHttpRunner {

	private static final int DEFAULT_TIMEOUT = 10000;

	/**
	 * GET the url with the default timeout.
	 */
	public static void request(String url, RequestListener listener) {
		request(url, listener, DEFAULT_TIMEOUT);
	}

	/**
	 * GET the url; connect and read each wait at most timeoutMillis.
	 * A connection that can't be made (or times out) reaches onError, as the callers treat it as a network failure;
	 * an I/O error once connected reaches onIOException.
	 */
	public static void request(final String url, final RequestListener listener, final int timeoutMillis) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeoutMillis);
					connection.setReadTimeout(timeoutMillis);
					connection.connect();
				} catch (Exception e) {
					listener.onError(e);
					return;
				}
				String body;
				try {
					body = readBody(connection);
				} catch (IOException e) {
					listener.onIOException(e);
					return;
				} finally {
					connection.disconnect();
				}
				listener.onComplete(body);
			}
		}.start();
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			return new String(Util.readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}
}
