/*
 * Decodes srcPath at a sample size aimed at an 800px width and writes it as PNG named fileName
 * under dir, creating folders; an undecodable source writes nothing.
 */
package com.yz.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前把选中的图片缩小保存
 */
public class ImageTool {

	public static void saveBitmap(String srcPath, String dir, String fileName) {
		Bitmap bitmap = Tool.getBitmapByWidth(srcPath, 800, 1);
		if (bitmap == null) {
			return;
		}
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
