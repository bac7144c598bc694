/*
 * Tests SolrServer against an embedded Solr on a free port, started once for the whole class and
 * queried on the content field. All tests share one index, so they use distinct ids, and the broad
 * query only checks that its results are contained. Article is the indexed object: its id and
 * content getters supply the fields.
 */
package com.brarofen.utility.solrserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brarofen.utility.constants.solr.MSearchDto;

public class SolrServerTest {
	private static JettySolrRunner jetty;
	/**
	 * One shared instance whose URL is set in startSolr. A fresh SolrServer with no URL throws, as
	 * blankSolrUrlThrows checks.
	 */
	private static SolrServer solr = new SolrServer();

	public static class Article {
		private String id;
		private String content;

		public Article(String id, String content) {
			this.id = id;
			this.content = content;
		}

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}
	}

	@BeforeClass
	public static void startSolr() throws Exception {
		System.setProperty("solr.data.dir", Files.createTempDirectory("solr").toString());
		jetty = new JettySolrRunner("src/main/resources/solr", "/solr", 0);
		jetty.start();
		solr.setSolrUrl("http://127.0.0.1:" + jetty.getLocalPort() + "/solr/collection1");
	}

	@AfterClass
	public static void stopSolr() throws Exception {
		jetty.stop();
	}

	/** Each entry as id/content/count. */
	private static List<String> search(String keyWord, int rows) throws Exception {
		List<String> found = new ArrayList<String>();
		for (MSearchDto dto : solr.facetQuery("content", keyWord, rows)) {
			found.add(dto.getId() + "/" + dto.getContent() + "/" + dto.getCount());
		}
		return found;
	}

	@Test
	public void indexedObjectsAreFoundByFacetQuery() throws Exception {
		solr.addDoc(new Article("1", "apple"));
		solr.addDocs(Arrays.asList(new Article("2", "apple"), new Article("3", "apricot")));
		// An empty batch must be accepted without error and leave the index unchanged.
		solr.addDocs(Collections.emptyList());
		// facet values with their counts among the exact matches, then the matching documents
		assertEquals(Arrays.asList("null/apple/2", "1/apple/null", "2/apple/null"), search("apple", 10));
		// Both apple and apricot start with ap, so both facet values are listed. Their counts
		// cover only exact matches, and no content equals "ap", so both counts are 0 and no
		// documents follow.
		assertEquals(Arrays.asList("null/apple/0", "null/apricot/0"), search("ap", 10));
		// rows reached by the facets: no documents
		assertEquals(Arrays.asList("null/apple/2"), search("apple", 1));
		// query syntax in the keyword is searched as text
		solr.addDoc(new Article("4", "f(x): 1"));
		// Count 1 because only document 4 holds this content. Its parentheses and colon are
		// matched literally.
		assertEquals(Arrays.asList("null/f(x): 1/1", "4/f(x): 1/null"), search("f(x): 1", 10));
		// a blank keyword matches every document with content
		assertTrue(search(" ", 10).containsAll(Arrays.asList("1/apple/null", "2/apple/null", "3/apricot/null")));
	}

	@Test
	public void deletedDocIsGone() throws Exception {
		solr.addDoc(new Article("9", "cherry"));
		// The deletion must be visible to the very next search, so the document found here is
		// expected to be absent after deleteDoc.
		assertTrue(search("cherry", 10).contains("9/cherry/null"));
		solr.deleteDoc("9");
		assertFalse(search("cherry", 10).contains("9/cherry/null"));
	}

	@Test(expected = Exception.class)
	public void blankSolrUrlThrows() throws Exception {
		// Any exception is enough to pass, because the test does not pin the exception type.
		new SolrServer().addDoc(new Article("5", "plum"));
	}
}
