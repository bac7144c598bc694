/*
 * Converts any object into a Solr input document by reflection. Each field declared on the
 * object's own class is read through its public "get" getter and stored under the field's name.
 */
package com.brarofen.utility.util;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.apache.solr.common.SolrInputDocument;

public class SolrDocumentMapper {

	public static SolrInputDocument obj2Doc(Object obj){
		final SolrInputDocument doc = new SolrInputDocument();
		Class<? extends Object> clz = obj.getClass();
		// Only fields declared on the runtime class are read; inherited fields are not.
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			String firstLetter = fieldName.substring(0,1).toUpperCase();
			// For example, field "content" maps to getter "getContent".
			String getMethodName = "get" + firstLetter + fieldName.substring(1);
			try {
				Method getMethod = clz.getMethod(getMethodName);
				Object value = getMethod.invoke(obj);
				if ("content".equals(fieldName)) {
					doc.addField(fieldName, value);
				}else {
					doc.addField(fieldName, value);
				}
			} catch (Exception e) {
				LogUtils.error(MessageFormat.format("solr对象转doc异常obj{0}", JSONObject.toJSON(obj),e));
				e.printStackTrace();
			}
		}
		return doc;
		
	}
	
}
