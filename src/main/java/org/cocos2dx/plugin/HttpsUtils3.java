/*
 * Sends one UTF-8 text/xml POST and reads back the whole reply as a string; every failure becomes
 * an empty result.
 */
package org.cocos2dx.plugin;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP(S) POST 工具。
 */
public class HttpsUtils3 {
	private static final String LOG_TAG = "HttpsUtils3";
	private static final int TIMEOUT_MS = 10000;

	/**
	 * POST body (UTF-8) to url and return the response text (UTF-8).
	 * Returns "" on any error or a non-2xx answer.
	 */
	public static String sendHttps(String body, String url) {
		HttpURLConnection conn = null;
		try {
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The fixed length is the byte count, not the character count; e.g. a two-character
			// Chinese body is six UTF-8 bytes.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Reading the status after the body is closed completes the request and waits for the
			// server's reply.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(LOG_TAG, "sendHttps: HTTP " + code);
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "sendHttps failed", e);
			return "";
		} finally {
			// Runs on every path, including the early returns, so the connection is released
			// whatever the outcome.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
