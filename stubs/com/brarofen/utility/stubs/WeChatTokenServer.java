/*
 * Serves a token endpoint on a free local port that issues a new random token on every valid
 * request. Any other request gets an error body, still with HTTP status 200.
 */
package com.brarofen.utility.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for WeChat's access-token API, a sign-in service that is not rebuilt here. It listens on
 * a free port of 127.0.0.1 and knows one app id and secret:
 * GET /cgi-bin/token?grant_type=client_credential&appid=..&secret=.. with that pair answers a newly
 * issued random token, {"access_token":"..","expires_in":7200}; anything else answers WeChat's
 * error form {"errcode":..,"errmsg":".."}.
 */
public class WeChatTokenServer {
	private final HttpServer server;

	public WeChatTokenServer(final String appId, final String appSecret) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cgi-bin/token", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String body = "client_credential".equals(query.get("grant_type")) && appId.equals(query.get("appid"))
					&& appSecret.equals(query.get("secret"))
							? "{\"access_token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\",\"expires_in\":7200}"
							: "{\"errcode\":40125,\"errmsg\":\"invalid appid or secret\"}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	/** The token URL to hand to WeChatUtil.setAccessTokenUrl. */
	public String getAccessTokenUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/cgi-bin/token?grant_type=client_credential&appid={0}&secret={1}";
	}

	public void stop() {
		server.stop(0);
	}
}
