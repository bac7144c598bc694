/*
 * Tests WeChatUtil.getAccessToken against a local token server with Example's wiring, so memcached
 * must be running. The cached token is deleted before each test so that the first call always asks
 * the server. The server and context are created for each test and stopped afterwards.
 */
package com.brarofen.utility.util.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.brarofen.utility.Example;
import com.brarofen.utility.stubs.WeChatTokenServer;
import com.brarofen.utility.util.MemcachedUtil;

public class WeChatUtilTest {
	private WeChatTokenServer tokenServer;
	private AnnotationConfigApplicationContext context;
	private WeChatUtil weChat;
	private MemcachedUtil cache;

	@Before
	public void start() throws Exception {
		tokenServer = new WeChatTokenServer("app", "secret");
		// The static field is assigned before the context is built, because the weChatUtil bean
		// reads it during startup.
		Example.accessTokenUrl = tokenServer.getAccessTokenUrl();
		context = new AnnotationConfigApplicationContext(Example.class);
		weChat = context.getBean(WeChatUtil.class);
		cache = context.getBean(MemcachedUtil.class);
		cache.delete("WX_JSAPI_TOKEN");
	}

	@After
	public void stop() {
		context.close();
		tokenServer.stop();
	}

	@Test
	public void tokenIsIssuedOnceThenReadFromCache() throws Exception {
		String token = weChat.getAccessToken("app", "secret");
		// 32 characters is a UUID with its dashes removed, as issued by WeChatTokenServer.
		assertEquals(32, token.length());
		assertEquals(token, cache.get("WX_JSAPI_TOKEN"));
		// Once the server is stopped, the second token can only come from memcached.
		tokenServer.stop();
		assertEquals(token, weChat.getAccessToken("app", "secret"));
		// no cached token and no answer
		cache.delete("WX_JSAPI_TOKEN");
		// With no cached token and no server to answer, the call gives null rather than throwing.
		assertNull(weChat.getAccessToken("app", "secret"));
	}

	@Test(expected = Exception.class)
	public void wrongSecretThrows() throws Exception {
		// For a wrong secret the server answers with its error body, and the test only expects
		// some exception.
		weChat.getAccessToken("app", "wrong");
	}
}
