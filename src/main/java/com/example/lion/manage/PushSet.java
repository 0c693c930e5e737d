/*
 * Sends a one-element tag set holding the user id to JPush's setTags, with sequence number 1.
 */
package com.example.lion.manage;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送设置：以用户id作为推送标签
 */
public class PushSet {

	public void setTag(Context context, String userId) {
		Set<String> tags = new HashSet<String>();
		tags.add(userId);
		JPushInterface.setTags(context, 1, tags);
	}
}
