/*
 * Builds untitled Dialogs holding wheel pickers for a date, a lead time, a repeat count and a
 * clock time. In each one, confirm reads the selected wheel items, writes the result into the
 * caller's TextView and dismisses; cancel only dismisses. The dialogs use the activity, appContext
 * and width given to the three-argument constructor. Wheel and adapter fields are overwritten by
 * every call, StrDate keeps the last confirmed date, and the static tip_time_result keeps the last
 * confirmed clock time.
 */
package com.torrotor.hr.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.widget.wheelview.NumericWheelAdapter;
import com.torrotor.hr.widget.wheelview.OnWheelChangedListener;
import com.torrotor.hr.widget.wheelview.WheelAdapter;
import com.torrotor.hr.widget.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DialogHelper {
	Activity activity;
	Context appContext;
	/**
	 * Width used to size the date dialog's title to three quarters of it.
	 */
	int width;
	private int si_id;
	private String StrDate;
	/**
	 * Lowest year on the year wheel; a wheel index equals year minus 1945.
	 */
	int START_YEAR = 1945;
	/**
	 * Minutes since midnight from the last confirmed clock-time pick; static, so every instance
	 * sees the same value.
	 */
	public static int tip_time_result;
	NumericWheelAdapter numericWheelAdapter_year, numericWheelAdapter_month, numericWheelAdapter_day;
	WheelView wv_year, wv_month,wv_day;

	/**
	 * Leaves activity, appContext and width unset, which the dialog methods need.
	 */
	public DialogHelper() {
		super();
	}

	public DialogHelper(Activity activity, Context appContext, int width) {
		super();
		this.activity = activity;
		this.appContext = appContext;
		this.width = width;
	}

	/************************* 时间选择器 ***************************/

	public void showDateTimePicker(final TextView strView, String titleStr) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based (January is 0), the same numbering as the month wheel
		// index.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		showDateTimePicker(strView, titleStr, year, month, day);
	}

	/**
	 * initMonth is zero-based and initDay one-based, as they become wheel indexes directly and day
	 * - 1 respectively.
	 */
	public void showDateTimePicker(final TextView strView, String titleStr,
			int initYear, int initMonth, int initDay) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(appContext);
		final View view = inflater.inflate(
				R.layout.dialog_person_height_and_date, null);
		int year = initYear;
		int month = initMonth;
		int day = initDay;
		// Months with 31 and with 30 days, kept as strings because month + 1 is looked up through
		// String.valueOf.
		String[] months_big = {"1","3","5","7","8","10","12"}; 
		String[] months_little = {"4","6","9","11"}; 
		
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		// Years run from 1945 to the current year plus ten.
		numericWheelAdapter_year = new NumericWheelAdapter(START_YEAR, Calendar.getInstance().get(Calendar.YEAR) + 10);
		wv_year.setAdapter(numericWheelAdapter_year);// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		// For example 1990 sits at index 1990 - 1945 = 45.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		numericWheelAdapter_month = new NumericWheelAdapter(1, 12);
		wv_month.setAdapter(numericWheelAdapter_month);
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);

		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// Month index 1 becomes month 2, falls through both lists and uses the year wheel for
			// the leap test.
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little
						.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// The listeners are attached after the initial items are set, so that setup does not
		// trigger them.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		sure_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values come from the adapters' displayed text rather than the indexes, so month
				// and day are already one-based.
				int current_year = Integer.parseInt(wv_year.getAdapter().getItem(
						wv_year.getCurrentItem()));
				int current_month = Integer
						.parseInt(wv_month.getAdapter().getItem(
								wv_month.getCurrentItem()));
				int current_day = Integer.parseInt(wv_day.getAdapter()
						.getItem(wv_day.getCurrentItem()));
				// Month and day are zero-padded to two digits, so 1990, 3, 5 becomes "1990-03-05".
				if (current_month < 10) {
					if (current_day < 10)
						StrDate = current_year + "-0" + current_month + "-0"
								+ current_day;
					else
						StrDate = current_year + "-0" + current_month + "-"
								+ current_day;
				} else {
					if (current_day < 10)
						StrDate = current_year + "-" + current_month + "-0"
								+ current_day;
					else
						StrDate = current_year + "-" + current_month + "-"
								+ current_day;
				}
				strView.setText(StrDate);
				dialog.dismiss();
			}
		});
		TextView cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		// Integer division happens first, so a width of 1081 gives 270 * 3 = 810.
		tv_date.setWidth(width / 4 * 3);
		tv_date.setText(titleStr);
		dialog.setContentView(view);
		dialog.show();
	}

	/************************* 提前提醒时间选择器 ***************************/

	public void showRemindAheadTimePicker(final TextView strView,
			String titleStr) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(appContext);
		final View view = inflater.inflate(R.layout.dialog_tiptime, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_date);

		tv.setText(titleStr);

		final WheelView wheelView = (WheelView) view.findViewById(R.id.time);

		// Fixed choices 5 to 60; index 3 preselects 30.
		WheelAdapter adapter = new AheadTimeAdapter(new int[] { 5, 10, 15, 30,
				45, 60 });

		wheelView.setAdapter(adapter);
		wheelView.setCyclic(true);
		wheelView.setCurrentItem(3);// 初始化时显示的数据
		TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		sure_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int current_time = Integer.parseInt(wheelView.getAdapter()
						.getItem(wheelView.getCurrentItem()));

				strView.setText(String.valueOf(current_time));
				dialog.dismiss();
			}
		});
		TextView cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Items are the index times 15, giving 0, 15, 30 and 45.
	 */
	private class TimeAdapter implements WheelAdapter {

		@Override
		public int getItemsCount() {
			return 4;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(index * 15);
		}

		@Override
		public int getMaximumLength() {
			return 0;
		}

	}

	/**
	 * Offers the values 1 to 5, starting at the fourth item.
	 */
	public void showRemindTimesPicker(final TextView strView, String titleStr) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(appContext);
		final View view = inflater.inflate(R.layout.dialog_tiptime, null);
		final WheelView wheelView = (WheelView) view.findViewById(R.id.time);

		numericWheelAdapter_year = new NumericWheelAdapter(1, 5);
		wheelView.setAdapter(numericWheelAdapter_year);
		wheelView.setCyclic(true);
		wheelView.setCurrentItem(3);// 初始化时显示的数据
		TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		sure_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int current_time = Integer.parseInt(wheelView.getAdapter()
						.getItem(wheelView.getCurrentItem()));

				strView.setText(String.valueOf(current_time));
				dialog.dismiss();
			}
		});
		TextView cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * Both wheels start at the current hour (0–23) and minute.
	 */
	public void showRemindTimePicker(final TextView strView) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(appContext);
		final View view = inflater.inflate(R.layout.dialog_tip_time, null);

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get((Calendar.HOUR_OF_DAY));
		int minite = calendar.get(Calendar.MINUTE);

		final WheelView wheelView = (WheelView) view.findViewById(R.id.hour);
		final WheelView wheelViewMinute = (WheelView) view
				.findViewById(R.id.minute);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
		wheelView.setAdapter(hourAdapter);
		wheelView.setCyclic(true);
		wheelView.setCurrentItem(hour);// 初始化时显示的数据

		NumericWheelAdapter miniteAdapter = new NumericWheelAdapter(0, 59);
		wheelViewMinute.setAdapter(miniteAdapter);
		wheelViewMinute.setCyclic(true);
		wheelViewMinute.setCurrentItem(minite);// 初始化时显示的数据

		TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		sure_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int current_time = Integer.parseInt(wheelView.getAdapter()
						.getItem(wheelView.getCurrentItem()));
				int current_minite = Integer.parseInt(wheelViewMinute.getAdapter()
						.getItem(wheelViewMinute.getCurrentItem()));
				// Converts the picked time to minutes since midnight, so 8:30 gives 8 * 60 + 30 =
				// 510.
				tip_time_result = current_time * 60 + current_minite;
				strView.setText(StringUtils.convertTimeReal(tip_time_result));
				dialog.dismiss();
			}
		});
		TextView cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Wheel items taken from an int array in its given order; the item count is the array length.
	 */
	private class AheadTimeAdapter implements WheelAdapter {
		private int[] array;

		public AheadTimeAdapter(int[] array) {
			this.array = array;
		}

		@Override
		public int getItemsCount() {
			return array.length;
		}

		@Override
		public String getItem(int index) {
			// The index must lie inside the array, or the array access throws.
			return String.valueOf(array[index]);
		}

		@Override
		public int getMaximumLength() {
			return 0;
		}

	}

}
