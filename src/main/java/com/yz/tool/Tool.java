/*
 * Display formatting and image decoding helpers; the two text formatters hand back their input
 * unchanged when it is not a number.
 */
package com.yz.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示格式和图片工具
 */
public class Tool {

	// 毫秒时间显示为 yyyy-MM-dd HH:mm，其他文字不变
	public static String getTime(String time) {
		try {
			// Uses the device's default time zone; a null time also throws NumberFormatException
			// here and comes back as null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	// 距离(米)：1000米以下显示 850m，以上显示 1.2km
	public static String conversionUnit(String distance) {
		try {
			double metre = Double.parseDouble(distance);
			if (metre < 1000) {
				return Math.round(metre) + "m";
			}
			// e.g. 1234 gives 1.2km, while 999.6 passes the check on the raw value and rounds to
			// 1000m.
			return String.format("%.1fkm", metre / 1000);
		} catch (Exception e) {
			return distance;
		}
	}

	// 按宽度缩小读取图片，sampleSize 为最小缩小倍数
	public static Bitmap getBitmapByWidth(String path, int width, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// e.g. a 3200px-wide file with width 800 gives 3200/800 = 4, a quarter-size decode;
		// integer division makes a 1000px file give 1, full size.
		options.inSampleSize = Math.max(sampleSize, width > 0 ? options.outWidth / width : 1);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static String getVersion(Context context) {
		try {
			// versionName from the installed package; an empty string if the lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
