/*
 * Ordered request fields: text name/value pairs and file name/path pairs, read directly by
 * HttpAsyncTask. Duplicate keys are kept and sent in the order they were added.
 */
package com.example.lion.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：文本字段和文件字段
 */
public class HttpParameter {

	List<String[]> params = new ArrayList<String[]>();
	List<String[]> files = new ArrayList<String[]>();

	public void add(String key, String value) {
		params.add(new String[] { key, value });
	}

	public void addFile(String key, String path) {
		files.add(new String[] { key, path });
	}
}
