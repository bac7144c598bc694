/*
 * Holds a constant shared by the Solr facet queries.
 */
package com.brarofen.utility.constants.solr;

public class SolrContants {
	/**
	 * facet查找时关键字为空的默认值，匹配所有含该字段的文档
	 */
	public static final String DEFAULT_KEYWORD = "*";
}
