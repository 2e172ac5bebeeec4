/*
 * Extracts the name part of a slash-separated path.
 */
package com.torrotor.hr.utils;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/** 取路径最后一个 "/" 之后的文件名，路径为空时返回 null */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}
		// With no slash, lastIndexOf gives -1, so the whole string is returned; "a/b.jpg" gives
		// "b.jpg".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
