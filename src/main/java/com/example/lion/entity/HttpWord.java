/*
 * Plain data holder for a web document: a title, the URL to open, and an id.
 */
package com.example.lion.entity;

/**
 * 网页文档：标题和地址
 */
public class HttpWord {

	private String title;
	private String url;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(String id) {
		this.id = id;
	}
}
