/*
 * Headline item read from a server JSON object. getMessages builds one, and the rest are plain
 * accessors.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条
 */
public class Headlines extends BaseEntity {

	private String title;
	private String content;
	private String images;
	private String publicTime;

	/**
	 * Reads every key with get, so any missing key throws JSONException. The method then returns
	 * null rather than a half-filled object, so callers must check for null. Joining with "" turns
	 * numbers and JSON null into text.
	 */
	public static Headlines getMessages(JSONObject jsonObject) {
		Headlines headlines = null;
		try {
			headlines = new Headlines();
			headlines.setTitle(jsonObject.get("title") + "");
			headlines.setContent(jsonObject.get("content") + "");
			headlines.setImages(jsonObject.get("images") + "");
			headlines.setPublicTime(jsonObject.get("publicTime") + "");
		} catch (JSONException e) {
			e.printStackTrace();
			headlines = null;
		}
		return headlines;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}
}
