/*
 * Holds app-wide static paths: a local image folder on external storage, and page addresses built
 * by appending file names to HttpTool.HTTPURL; init prepares that folder.
 */
package com.example.lion.manage;

import android.os.Environment;

import com.example.lion.http.HttpTool;

import java.io.File;

public class LionManage {
	
	public static String ImagePath = Environment.getExternalStorageDirectory() + "/lion"; 
	
	public static String LawStatementHtmlPath = HttpTool.HTTPURL + "flsm.html";
	public static String OfficialWebsiteHtmlPath = String.valueOf(HttpTool.HTTPURL);
	public static String ServiceTermsHtmlPath = HttpTool.HTTPURL + "fwtk.html";
	public static String LawTermsHtmlPath = HttpTool.HTTPURL + "fltk.html";
	public static String shareHtmlPath = HttpTool.HTTPURL + "fx.html";
	public static String shareHtmlImagePath = HttpTool.HTTPURL + "fx.jpg";
	public static String sharetext = "";
	
	public static void init(){
		fileInit();
	}
	
	public static void fileInit(){
		// The folder path is fixed when the class loads, so it follows the external storage
		// directory at that moment.
		File file = new File(ImagePath);
		if(!file.exists()){
			// mkdir creates only the final directory, so the external storage root must already
			// exist.
			file.mkdir();
		}
	}
}
