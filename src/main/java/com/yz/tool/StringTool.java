/*
 * Null-tolerant checks built on String.matches, which must match the whole string, so 1[3-9]\d{9}
 * accepts 13800000000 but not 1380000.
 */
package com.yz.tool;

/**
 * 输入格式校验
 */
public class StringTool {

	// 11位手机号码
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	// 密码至少6位，不能为纯数字
	public static boolean isPass(String pass) {
		return pass != null && pass.length() >= 6 && !pass.matches("\\d+");
	}

	// 搜索：关键字为空时全部匹配
	public static boolean isContain(String text, String key) {
		return key == null || key.length() == 0 || (text != null && text.contains(key));
	}
}
