/*
 * Sends a GET request with a new default client per call and reads the body as UTF-8. The client
 * is then closed, and any failure is logged and returns null.
 */
package com.brarofen.utility.util;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	/**
	 * 发起GET请求
	 * 
	 * @return 响应内容，请求失败时返回null
	 */
	public static String getResponseResultByGet(String url) {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return EntityUtils.toString(client.execute(new HttpGet(url)).getEntity(), "UTF-8");
		} catch (Exception e) {
			LogUtils.error("GET请求失败", e);
			return null;
		}
	}
}
