/*
 * Returns a WeChat access token, taken from Memcached when present and otherwise fetched by an
 * HTTP GET on the token URL, after which setTokenCache stores it under the same key for the
 * lifetime the reply gives.
 */
package com.brarofen.utility.util.wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarofen.utility.util.HttpClientUtil;
import com.brarofen.utility.util.LogUtils;
import com.brarofen.utility.util.MemcachedUtil;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class WeChatUtil {
	@Autowired
	private MemcachedUtil memcachedUtil;

	private String accessTokenUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid={0}&secret={1}";

    /**
     * 获取AccessToken值，优先从缓存中读取
     * @param appId
     * @param appSecret
     * @throws Exception
     */
    public String getAccessToken(String appId, String appSecret) throws Exception {
        String resultJson = "";
        String accessToken = "";
        
        //检查缓存是否存在
        try {
        	// This key must match the one written in setTokenCache.
        	accessToken = memcachedUtil.get("WX_JSAPI_TOKEN");
		} catch (Exception e) {
            // A cache read failure is rethrown, with no fallback to the HTTP request.
            throw new Exception(e);
		}
        
        // Null and empty both count as a miss.
        if (accessToken == null || accessToken.equals("")) {
        	
        	//组织访问请求
        	String requestUrl = MessageFormat.format(accessTokenUrl, appId, appSecret);

            //发起请求
            try {
                resultJson = HttpClientUtil.getResponseResultByGet(requestUrl);
                if (resultJson != null) {

                    JSONObject jsonObject = JSON.parseObject(resultJson);
        			
        			//获取TOKEN值
                    accessToken = jsonObject.get("access_token").toString().trim();
        			
        			//写入缓存中
        			setTokenCache(jsonObject);
                } else {
                    // With no reply the empty string is returned without an exception.
                    LogUtils.error("获取Ticket时，访问失败。");
                }
            } catch (Exception e) {
                // A reply without access_token makes get return null, so toString throws and the
                // error is logged and rethrown wrapped.
                LogUtils.error("获取Ticket时，程序出现异常：", e);
                throw new Exception(e);
            }
        }
        return accessToken;
    }

    private void setTokenCache(JSONObject jsonObject) throws Exception {
        //获取TOKEN值
        String accessToken = jsonObject.get("access_token").toString().trim();
		
		//获取TOKEN过期时间
        Integer expiresIn = Integer.parseInt(jsonObject.get("expires_in").toString().trim());
        
        try {
			// The reply's expires_in is passed as the entry's expiry.
			memcachedUtil.set("WX_JSAPI_TOKEN", expiresIn, accessToken);
		} catch (Exception e) {
            throw new Exception(e);
		}
	}

	/**
	 * MessageFormat fills {0} with the app id and {1} with the secret, so a replacement must keep
	 * both.
	 */
	public void setAccessTokenUrl(String accessTokenUrl) {
		this.accessTokenUrl = accessTokenUrl;
	}
}
