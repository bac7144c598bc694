package com.brarofen.utility;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.utils.XMemcachedClientFactoryBean;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.alibaba.fastjson.JSON;
import com.brarofen.utility.solrserver.SolrServer;
import com.brarofen.utility.solrserver.SolrServerTest.Article;
import com.brarofen.utility.stubs.WeChatTokenServer;
import com.brarofen.utility.util.AbsCASOpt;
import com.brarofen.utility.util.FileUploadUtil;
import com.brarofen.utility.util.MemcachedUtil;
import com.brarofen.utility.util.wechat.WeChatUtil;
import com.qingfeng.common.fastdfs.DefaultQfsManager;
import com.qingfeng.common.fastdfs.UploadResult;

/**
 * The README's example: a Spring program that wires the library (this class is its configuration)
 * and runs each job once. The tests use the same wiring.
 */
@Configuration
public class Example {
	/** Set before the container starts. */
	public static String solrUrl, accessTokenUrl;

	@Bean
	public SolrServer solrServer() {
		SolrServer solrServer = new SolrServer();
		// The URL is copied when the bean is created, so changing solrUrl later does not reach
		// this bean. FileUploadUtilTest builds this context without setting it and never calls
		// Solr.
		solrServer.setSolrUrl(solrUrl);
		return solrServer;
	}

	@Bean
	public XMemcachedClientFactoryBean memcachedClient() {
		XMemcachedClientFactoryBean factory = new XMemcachedClientFactoryBean();
		factory.setServers("127.0.0.1:11211");
		// Gives one weight for the one server. getWeights turns a comma list such as "3,1,2" into
		// [3, 1, 2].
		factory.setWeights(MemcachedUtil.getWeights("1"));
		factory.setCommandFactory(new BinaryCommandFactory());
		return factory;
	}

	@Bean
	public MemcachedUtil memcachedUtil(MemcachedClient memcachedClient) {
		MemcachedUtil memcachedUtil = new MemcachedUtil();
		memcachedUtil.setMemcachedClient(memcachedClient);
		// Without setIsOpen(true), MemcachedUtil's set returns false and stores nothing, as
		// MemcachedUtilTest shows with an unopened instance.
		memcachedUtil.setIsOpen(true);
		memcachedUtil.setExpires(3600);
		return memcachedUtil;
	}

	@Bean
	public WeChatUtil weChatUtil() {
		WeChatUtil weChatUtil = new WeChatUtil();
		// The URL holds {0} and {1} placeholders for the app id and secret, as produced by
		// WeChatTokenServer.
		weChatUtil.setAccessTokenUrl(accessTokenUrl);
		return weChatUtil;
	}

	@Bean
	public DefaultQfsManager qfsManager() {
		return new DefaultQfsManager();
	}

	@Bean
	public FileUploadUtil fileUploadUtil() {
		return new FileUploadUtil();
	}

	public static void main(String[] args) throws Exception {
		// Gives this run a new temporary folder, set before Jetty starts, so the example does not
		// reuse an earlier run's index.
		System.setProperty("solr.data.dir", Files.createTempDirectory("solr").toString());
		// Port 0 lets Jetty take any free port, so the real port is only known after start(). That
		// is why solrUrl is built after jetty.start().
		JettySolrRunner jetty = new JettySolrRunner("src/main/resources/solr", "/solr", 0);
		jetty.start();
		WeChatTokenServer tokenServer = new WeChatTokenServer("exampleAppId", "exampleSecret");
		solrUrl = "http://127.0.0.1:" + jetty.getLocalPort() + "/solr/collection1";
		accessTokenUrl = tokenServer.getAccessTokenUrl();
		// The try-with-resources block closes the context, and the finally block stops both
		// servers even when one of the steps throws.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			SolrServer solr = context.getBean(SolrServer.class);
			// Both documents have the content apple, so the first query should list the facet
			// value apple with count 2, then documents 1 and 2. After deleting document 2, only
			// document 1 remains with a count of 1.
			solr.addDocs(Arrays.asList(new Article("1", "apple"), new Article("2", "apple")));
			System.out.println("facetQuery: " + JSON.toJSONString(solr.facetQuery("content", "apple", 10)));
			solr.deleteDoc("2");
			System.out.println("after deleteDoc(2): " + JSON.toJSONString(solr.facetQuery("content", "apple", 10)));

			MemcachedUtil cache = context.getBean(MemcachedUtil.class);
			// The key already holds 41 when cas runs, so initValue is not used. getNewValue turns
			// 41 into 42, and cas prints that new value.
			cache.set("example_count", 41);
			System.out.println("get: " + cache.get("example_count"));
			System.out.println("cas +1: " + cache.cas("example_count", new AbsCASOpt<Integer>() {
				public Integer getNewValue(Integer oldValue) {
					return oldValue + 1;
				}

				public Integer initValue() {
					return 0;
				}
			}));

			WeChatUtil weChat = context.getBean(WeChatUtil.class);
			System.out.println("access token: " + weChat.getAccessToken("exampleAppId", "exampleSecret"));
			// The first call stores the token in memcached under WX_JSAPI_TOKEN, so this call
			// prints the same token without asking the server, as WeChatUtilTest checks.
			System.out.println("again (cached): " + weChat.getAccessToken("exampleAppId", "exampleSecret"));

			FileUploadUtil files = context.getBean(FileUploadUtil.class);
			UploadResult upload = files.uploadFile(new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)),
					"hello.txt", false, false, 0, 0);
			System.out.println("uploaded " + upload.getId() + ", fetched path: " + files.fetchFile(upload.getId()));
			// FileUploadUtilTest shows that sizes of 0 and 0 still give a 100 by 100 image.
			UploadResult code = files.createCodeImg("扫码 example", "code.jpg", true, false, 200, 200);
			System.out.println("QR code stored at: " + files.fetchFile(code.getId()));
		} finally {
			tokenServer.stop();
			jetty.stop();
		}
	}
}
