/*
 * Static helpers for blank checks, phone numbers, int parsing, date strings and relative-time
 * display. Also converts between a comma-separated image string and lists. In that string, an
 * all-digit entry is a server file id and anything else is a local path. getImageList and
 * getFileList split the string by that rule through isFileId, while getFileIds and getFilePaths
 * join lists back into one.
 */
package com.torrotor.hr.utils;

import com.torrotor.hr.model.Diary;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/** 为 null 或只含空白时返回 true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isTelNum(String tel) {
		// matches must cover the whole string, so spaces or a leading country code fail.
		return tel != null && tel.matches("1\\d{10}");
	}

	/** 转为整数，null 或不是数字时返回 0 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// Goes through toString, so an Integer or the string "42" both parse; "4.5" or a value
			// outside int range gives 0.
			return Integer.parseInt(obj.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String format(String pattern, Date date) {
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** yyyy-MM-dd */
	public static String currentDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String currentTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** HH:mm:ss */
	public static String currenttimeHH() {
		return format("HH:mm:ss", new Date());
	}

	/** yyyy-MM-dd 转为当天零点，格式不对时返回 null */
	public static Date toDate2(String sdate) {
		try {
			// Parses in the default time zone, giving local midnight. Lenient parsing rolls month
			// 13 into the next year, and trailing text after a valid date is ignored.
			return new SimpleDateFormat("yyyy-MM-dd").parse(sdate);
		} catch (Exception e) {
			return null;
		}
	}

	/** 一天中的分钟数转为 HH:mm，例如 510 转为 08:30 */
	public static String convertTimeReal(int minutes) {
		// No upper bound: 1500 gives "25:00".
		int hour = minutes / 60;
		int minute = minutes % 60;
		return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "")
				+ minute;
	}

	public static String convertTimeReal(String minutes) {
		// Text that is not a number gives "00:00".
		return convertTimeReal(toInt(minutes));
	}

	/** 以友好的方式显示时间（yyyy-MM-dd HH:mm:ss） */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (ParseException e) {
			return "unknown time";
		}
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		// Counts calendar days between the two midnights, so 23:55 yesterday seen at 00:10 gives
		// 昨天 although only 15 minutes passed.
		int days = (int) ((toDate2(currentDate()).getTime() - toDate2(
				format("yyyy-MM-dd", time)).getTime()) / 86400000L);
		if (days == 0) {
			// A future time on the same day has negative minutes and shows 刚刚.
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			}
			// Hours are rounded down: 150 minutes gives "2小时前".
			return minutes / 60 + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return format("yyyy-MM-dd", time);
	}

	private static boolean isFileId(String s) {
		// The whole string must be digits, so a path like "/x/1.jpg" counts as a file.
		return s.matches("\\d+");
	}

	/**
	 * 逗号分隔的图片：数字是服务器上的文件 id（String），其余是本地路径（File）。
	 * The diary is not needed, callers may pass a fresh one.
	 */
	public static List<Object> getImageList(String ids, Diary diary) {
		List<Object> list = new ArrayList<Object>();
		if (isEmpty(ids)) {
			return list;
		}
		// split drops trailing empties and isEmpty skips the blank entries from ",,". Entries are
		// not trimmed, so " 12" is not all digits and becomes a File.
		for (String s : ids.split(",")) {
			if (isEmpty(s)) {
				continue;
			}
			list.add(isFileId(s) ? s : new File(s));
		}
		return list;
	}

	/** File 取绝对路径，其他取 id，以逗号连接 */
	public static String getFileIds(List<Object> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			// Ids come back unchanged and files as absolute paths, so a relative path read by
			// getImageList comes back absolute.
			sb.append(o instanceof File ? ((File) o).getAbsolutePath() : o
					.toString());
		}
		return sb.toString();
	}

	/** 以逗号连接文件的绝对路径 */
	public static String getFilePaths(List<File> list) {
		StringBuilder sb = new StringBuilder();
		for (File f : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(f.getAbsolutePath());
		}
		return sb.toString();
	}

	/** 还没上传的本地文件（不是数字 id 的项） */
	public static List<File> getFileList(String ids) {
		List<File> list = new ArrayList<File>();
		if (isEmpty(ids)) {
			return list;
		}
		for (String s : ids.split(",")) {
			// "12,/a/b.jpg,34" gives a single File for /a/b.jpg.
			if (!isEmpty(s) && !isFileId(s)) {
				list.add(new File(s));
			}
		}
		return list;
	}
}
