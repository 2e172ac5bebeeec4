/*
 * Small view and formatting helpers. Two methods stretch a ListView to the full height of its
 * rows, getTime turns a timestamp in seconds into text, and calDistance gives a rounded, readable
 * distance between two coordinates.
 */
package com.torrotor.hr.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 项目中用到的一些小功能
 */
public class Utility {

	/** 重新计算listview的高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取MessageListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// The height starts 200 px above the sum of the rows. For example, three 50 px rows with 2
		// px dividers give 200 + 150 + 2*2 = 354. With no rows the divider term is negative, so
		// the height is 200 minus one divider.
		int totalHeight = 200;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each freshly built row reports its
			// natural height.
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个MessageListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public static void setListViewHeightPull(ListView listView) {
		// 获取MessageListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// Same sum with 20 px at the start and 10 more at the end. Three 50 px rows with 2 px
		// dividers give 20 + 150 + 4 + 10 = 184.
		int totalHeight = 20;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个MessageListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/** 根据时间戳转化为标准时间 */
	public static String getTime(String timeStamp) {
		String times = null;
		long millis;
		try {
			// The input is in seconds, so "1500000000" becomes 1500000000000 ms. Null or
			// non-numeric input gives "unknown time".
			millis = Long.parseLong(timeStamp) * 1000;
			Date date = new Date(millis);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sd = sdf.format(date);
			times = StringUtils.friendly_time(sd);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			times = "unknown time";
		}
		return times;
	}

	private static double EARTH_RADIUS = 6378137.0;

	/** 计算距离 */
	public static String calDistance(double longt1, double lat1, double longt2,
			double lat2) {
		// Any coordinate below 1.0, including negative values, counts as missing. The second point
		// is checked first, so when both points are missing the result is "非常遥远".
		if (longt2 < 1.0 || lat2 < 1.0) {
			return "非常遥远";
		}

		if (longt1 < 1.0 || lat1 < 1.0) {
			return "难以确定";
		}
		double radLat1 = (lat1 * Math.PI / 180.0);
		double radLat2 = (lat2 * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (longt1 - longt2) * Math.PI / 180.0;
		// Haversine formula: s is the central angle in radians, and multiplying by EARTH_RADIUS
		// turns it into meters.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		if (s < 100) {
			return "100米以内";
		} else if (s < 200) {
			return "200米以内";
		} else if (s < 2000) {
			// DecimalFormat("0") rounds to a whole number using half-even rounding, so 1534.6 m
			// gives "1535米".
			return Integer.parseInt(new DecimalFormat("0").format(s)) + "米";
		} else {
			s = s / 1000;
			// At 2000 m and above the value is shown in kilometres, so 12345 m becomes 12.345 and
			// gives "12公里".
			return Integer.parseInt(new DecimalFormat("0").format(s)) + "公里";
		}
	}
}
