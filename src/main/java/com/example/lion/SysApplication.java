/*
 * Application that keeps a list of open activities to finish together through exit, and separately
 * holds one activity that close finishes. onCreate stores the instance, so getInstance returns the
 * application object the system created.
 */
package com.example.lion;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出登录或退出程序时一起关闭
 */
public class SysApplication extends Application {

	private static SysApplication instance;
	/**
	 * Filled only through addActivity and emptied only by exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Only one activity is held; a second call to set replaces the first without finishing it.
	 */
	private Activity activity;

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有记录的界面
	public void exit() {
		// Finishes the activities in the order they were added, then empties the list so a later
		// exit does not finish them again.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	// 记录支付界面下面的订单界面
	public void set(Activity activity) {
		this.activity = activity;
	}

	public void close() {
		if (activity != null) {
			activity.finish();
			activity = null;
		}
	}
}
