/*
 * Runs search and index operations against one Solr server over HTTP. Every operation gets its
 * client from getSolrServer, which builds the client once from solrUrl on first use, so the URL
 * must be set before the first call. facetQuery combines facet counts and matching documents into
 * one MSearchDto list. addDoc and addDocs convert objects through SolrDocumentMapper, and the add
 * and delete operations commit right after each write.
 */
package com.brarofen.utility.solrserver;

import com.alibaba.fastjson.JSONObject;
import com.brarofen.utility.constants.solr.MSearchDto;
import com.brarofen.utility.constants.solr.SolrContants;
import com.brarofen.utility.util.CommonUtil;
import com.brarofen.utility.util.LogUtils;
import com.brarofen.utility.util.SolrDocumentMapper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

/**
 * solr对外的方法
 * 
 */
public class SolrServer {
	/**
	 * Lazily created by getSolrServer and then reused; setting solrUrl afterwards does not replace
	 * it.
	 */
	private HttpSolrServer server  = null;
	 
	private String solrUrl;
	
	/**
	 * Builds the client only while none exists, throwing if solrUrl is null or blank at that
	 * moment.
	 */
	public HttpSolrServer getSolrServer() throws Exception{
		if (null == server) {
			if (CommonUtil.isNullOrSpace(solrUrl)) {
				throw new Exception("solr服务地址必须填写");
			}
			server = new HttpSolrServer(solrUrl);
		}
		return server;
	}

	/***
	 * facet查找
	 * @param field
	 * @param keyWord
	 * @param rows
	 * @return
	 * @throws Exception
	 */
	public List<MSearchDto> facetQuery(String field,
			String keyWord, int rows) throws Exception {
		// A blank keyword falls back to SolrContants.DEFAULT_KEYWORD, which is passed into the
		// query unescaped.
		if (CommonUtil.isNullOrSpace(keyWord)) {
			keyWord = SolrContants.DEFAULT_KEYWORD;
		}
		// The query has the form "field:keyWord", with the keyWord's query syntax escaped unless it
		// is the default keyword. The same field also serves as the default field and the facet field.
		String queryStr = field + ":"
				+ (SolrContants.DEFAULT_KEYWORD.equals(keyWord) ? keyWord : ClientUtils.escapeQueryChars(keyWord));
		SolrQuery params = new SolrQuery(queryStr);
		
		// 设置默认搜索字段
		params.set("df", field);
		// 打开facet
		params.setFacet(true);
		// 显示频度为0的字段
		params.setFacetMinCount(0);

		// 设置单次facet搜索的条数
		params.setFacetLimit(rows);

		// rows 显示结果集数量
		params.set("rows", rows);

		// 设置facet的字段
		params.addFacetField(field);

		// 设置facet的搜索前缀
		params.setFacetPrefix(keyWord);
		
		// Facet entries are added first, then documents only if fewer than rows facet entries came
		// back, so the list can exceed rows: rows 10 with 4 facet values and 10 documents gives 14
		// entries.
		List<MSearchDto> result = new ArrayList<MSearchDto>();
		
		try {
			QueryResponse response = getSolrServer()
					.query(params);
			SolrDocumentList list = response.getResults();
			List<FacetField> fList = response.getFacetFields();
			for (FacetField f : fList) {
				List<FacetField.Count> counts = f.getValues();
				for (int i = 0; i < counts.size(); i++) {
					MSearchDto dto = new MSearchDto();
					// Facet entries carry content and count but no id.
					dto.setContent(counts.get(i).getName());
					dto.setCount(counts.get(i).getCount());
					result.add(dto);
				}
			}
			if (result.size() < rows) {
				for (SolrDocument doc : list) {
					MSearchDto dto = new MSearchDto();
					// Document entries carry id and content but no count; both fields are cast to
					// String.
					dto.setId((String) doc.get("id"));
					dto.setContent((String) doc.get("content"));
					result.add(dto);
				}
			}
			return result;
		} catch (SolrServerException e) {
			// The rethrown exception keeps the query parameters and the original error only in its
			// message text.
			throw new SolrServerException(
					MessageFormat
							.format("solr的facet查找 异常field{0},keyWord{1},rows{2},e{3}",
									field, keyWord, rows, e),
					new Throwable("facetQuery_error"));
		}
	}
	
	public void addDoc(Object obj) throws Exception{
		SolrInputDocument doc = SolrDocumentMapper.obj2Doc(obj);
		getSolrServer().add(doc);
		// getSolrServer on the line above has created the client, so server is non-null here.
		server.commit(); // 手动提交
	}
	
	public void addDocs(List<?> list) throws Exception{
		// Every object is mapped before anything is sent, so a mapping problem shows up before the
		// server is contacted.
		List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		for (Object obj : list) {
			SolrInputDocument doc = SolrDocumentMapper.obj2Doc(obj);
			docs.add(doc);
		}
		try {
			// An empty list sends nothing and makes no commit.
			if (!docs.isEmpty()) {
				getSolrServer().add(docs);
				server.commit(); // 手动提交
			}
		} catch (SolrServerException | IOException e) {
			LogUtils.error(MessageFormat.format("批量添加索引异常list{0}", JSONObject.toJSON(list),e));
			throw new Exception(MessageFormat.format("批量添加索引异常list{0}", JSONObject.toJSON(list),e),new Throwable("addDocs(List<?> list) error"));
		}
	}
	
	/**
	 * id must be a String, since it is cast before the delete is sent.
	 */
	public void deleteDoc(Object id) throws Exception{
		try {
			getSolrServer().deleteById((String) id);
			server.commit();
		} catch (SolrServerException | IOException e) {
			LogUtils.error("删除索引异常");
			throw new Exception(MessageFormat.format("删除索引异常异常id{0}", id,e),new Throwable("addDocs(List<?> list) error")); 
		} 
	}

	public String getSolrUrl() {
		return solrUrl;
	}

	public void setSolrUrl(String solrUrl) {
		this.solrUrl = solrUrl;
	}

}
