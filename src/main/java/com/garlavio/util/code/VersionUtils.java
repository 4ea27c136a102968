/*
 * Validates dotted version strings made of one- or two-digit parts and turns them into numbers
 * that order like the versions: convert2Long first calls checkVersion, then zero-pads each part to
 * PRECISION digits and joins them.
 */
package com.garlavio.util.code;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 版本号工具类
 */
public class VersionUtils {
	
	private static final int PRECISION = 2;
	
	/**
	 * 验证版本号有效性
	 */
	public static boolean checkVersion(String version, int bits) {
		if (version == null || version.trim().equals(""))
			return false;
		
		String regex = "^(\\d{1," + PRECISION + "})(\\.\\d{1," + PRECISION + "}){" + (bits - 1) + "}$";
		// A bits value of -1 accepts any number of parts, from one upward.
		if (bits == -1) regex = "^(\\d{1," + PRECISION + "})(\\.\\d{1," + PRECISION + "})*$";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(version);
		return matcher.matches();
	}
	
	/*
	 * 转换成长整型
	 */
	public static Long convert2Long(String version, int bits) throws Exception {
		if (!checkVersion(version, bits))
			throw new Exception("提示：无效的版本号！");
		
		String[] versionArray = version.split("[.]");
		try {
			StringBuilder verstr = new StringBuilder();
			for (String t : versionArray) {
				// Pads short parts to two digits: 1.2.10 gives 01, 02 and 10, so 010210 parses to
				// 10210.
				for (int i = t.length(); i < PRECISION; i++)
					verstr.append(0);
				verstr.append(t);
			}
			return Long.parseLong(verstr.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("提示：无效的版本号！");
		}
	}
}
