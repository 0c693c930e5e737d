/*
 * The derived addresses are built from IP when the class loads, so reassigning IP later leaves
 * them unchanged.
 */
package com.example.lion.http;

/**
 * 服务器地址
 */
public class HttpTool {

	public static String IP = "http://127.0.0.1:18080";
	public static String URL = IP + "/gcs";
	public static String HTTPURL = URL + "/html/";
	public static String ImagePath = URL + "/upload/";
}
