/*
 * Holds one facetQuery entry: a facet value gets content and count with a null id, and a matched
 * document gets id and content with a null count.
 */
package com.brarofen.utility.constants.solr;

/**
 * facet查找结果：facet值带count，文档带id
 */
public class MSearchDto {
	private String id;
	private String content;
	private Long count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
