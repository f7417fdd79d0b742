/*
 * Stand-in for the game's order server, for tests and the start example.
 * Not the real server: it checks nothing but the presence of a user token.
 *   /order    -> {"result":"Y","message":"下单成功","paymentId":"N","orderId":"N"}
 *                or {"result":"N","message":"缺少用户令牌"} without a token
 *   /callback -> keeps the POST body in lastCallbackXml, answers "OK"
 */
package com.brirolix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class OrderServer {
	public static volatile String lastCallbackXml = null;

	private static String sBaseUrl = null;
	private static long sNextId = 100001;

	/** Starts the server once per JVM; returns "http://127.0.0.1:PORT". */
	public static synchronized String start() {
		if (sBaseUrl != null) {
			return sBaseUrl;
		}
		try {
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.createContext("/order", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						readBody(exchange);
						String token = queryParam(exchange.getRequestURI().getRawQuery(), "token");
						String json;
						if (token != null && token.length() > 0) {
							String id = newId();
							json = "{\"result\":\"Y\",\"message\":\"下单成功\",\"paymentId\":\"" + id
									+ "\",\"orderId\":\"" + id + "\"}";
						} else {
							json = "{\"result\":\"N\",\"message\":\"缺少用户令牌\"}";
						}
						send(exchange, json, "application/json; charset=utf-8");
					} finally {
						exchange.close();
					}
				}
			});
			server.createContext("/callback", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						lastCallbackXml = readBody(exchange);
						send(exchange, "OK", "text/plain; charset=utf-8");
					} finally {
						exchange.close();
					}
				}
			});
			server.start();
			sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
			return sBaseUrl;
		} catch (IOException e) {
			throw new IllegalStateException("OrderServer failed to start", e);
		}
	}

	private static synchronized String newId() {
		return String.valueOf(sNextId++);
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}

	private static void send(HttpExchange exchange, String text, String type) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String queryParam(String rawQuery, String name) throws IOException {
		if (rawQuery == null) {
			return null;
		}
		String[] pairs = rawQuery.split("&");
		try {
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
				if (name.equals(URLDecoder.decode(key, "UTF-8"))) {
					return eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
				}
			}
		} catch (IllegalArgumentException e) {
			// malformed %-escape: treat as absent
		}
		return null;
	}
}
