/*
 * Plain data holder for one carousel entry: an image URL, its text content and a Bitmap.
 */
package com.example.lion.entity;

import android.graphics.Bitmap;

/**
 * 轮播图信息
 */
public class ADInfo {

	private String url;
	private String content;
	private Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
