/*
 * Keeps two identical grid pages in a ViewFlipper and draws one of them for the month in
 * calendarYear and calendarMonth. showCalendar and the mark and background setters redraw the page
 * on screen. turnMonth draws the hidden page and then animates it in. Every day cell carries its
 * date string as its tag, which is both the key into the two maps and the value given to the click
 * listener. Horizontal flings are caught in dispatchTouchEvent before the cells see them.
 */
package com.torrotor.hr.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torrotor.hr.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历: one month per page, 6 rows of 7 days starting on Sunday, with the days of the previous and
 * next month around it. Dates are "yyyy-MM-dd". Days can be marked and given a background; a fling
 * pages to the previous or next month.
 */
public class KCalendar extends ViewFlipper {
	/**
	 * Six weeks always fit: a 31-day month starting on Saturday fills 37 of the 42 cells.
	 */
	private static final int ROWS = 6;
	private static final int COLS = 7;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Its output is the cell tag and the key of both maps, so callers must pass dates in exactly
	 * this zero-padded form.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private int calendarYear;
	/**
	 * Held 1-based, while Calendar.MONTH is 0-based; hence the ±1 conversions throughout.
	 */
	private int calendarMonth;
	/**
	 * Maps a date to a drawable resource drawn below the day number; dayBgColorMap holds
	 * background drawable resources, not colour values.
	 */
	private Map<String, Integer> marksMap = new HashMap<String, Integer>();
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
	private GestureDetector gestureDetector;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Two pages are enough because turnMonth always draws into the page not shown and then
		// flips to it.
		for (int i = 0; i < 2; i++) {
			addView(createPage(context));
		}
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings, and those without a start event, are left alone so they
				// are not taken as a page turn.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A leftward drag of more than 80 pixels goes forward a month, rightward goes
				// back; shorter flings return false and are passed on.
				if (e2.getX() - e1.getX() < -80) {
					nextMonth();
					return true;
				} else if (e2.getX() - e1.getX() > 80) {
					lastMonth();
					return true;
				}
				return false;
			}
		});
		Calendar c = Calendar.getInstance();
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private LinearLayout createPage(Context context) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		float textSize = getResources().getDimension(R.dimen.historyscore_tb);
		// Row -1 is the weekday header, so a page has ROWS + 1 lines and day row r is child r + 1.
		for (int row = -1; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < COLS; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				if (row < 0) {
					cell.setText(WEEK[col]);
				} else {
					// The date is read from the tag at click time, so this listener stays right
					// after the page is redrawn for another month.
					final int r = row, c = col;
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onCalendarClickListener != null) {
								onCalendarClickListener.onCalendarClick(r, c, (String) v.getTag());
							}
						}
					});
				}
				// Width 0 with weight 1 splits each line into seven equal columns.
				line.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
			}
			page.addView(line);
		}
		return page;
	}

	/** 把year年month月(1-12)画到page上 */
	private void setCalendarDate(LinearLayout page) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(calendarYear, calendarMonth - 1, 1);
		// Steps back to the Sunday on or before the 1st: DAY_OF_WEEK is 1 for Sunday, so a month
		// starting on Wednesday (4) steps back 3 days.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		String today = format.format(new Date());
		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = (LinearLayout) page.getChildAt(row + 1);
			for (int col = 0; col < COLS; col++) {
				TextView cell = (TextView) line.getChildAt(col);
				String date = format.format(c.getTime());
				cell.setTag(date);
				cell.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				boolean inMonth = c.get(Calendar.MONTH) == calendarMonth - 1;
				// Today's red wins over black for days of this month and light gray for the
				// neighbouring months.
				cell.setTextColor(date.equals(today) ? Color.RED : inMonth ? Color.BLACK : Color.LTGRAY);
				Integer bg = dayBgColorMap.get(date);
				// Every cell's background and mark are set on each draw, so nothing is left over
				// from the month drawn before.
				cell.setBackgroundResource(bg != null ? bg : R.drawable.calendar_day_bg);
				Integer mark = marksMap.get(date);
				cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mark == null ? 0 : mark);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private void refresh() {
		setCalendarDate((LinearLayout) getCurrentView());
	}

	/** 显示year年month月(1-12) */
	public void showCalendar(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar normalises the month, so month 13 becomes January of the next year and month 0
		// December of the year before.
		c.set(year, month - 1, 1);
		calendarYear = c.get(Calendar.YEAR);
		calendarMonth = c.get(Calendar.MONTH) + 1;
		refresh();
	}

	private void turnMonth(int step) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The same normalisation lets stepping back from month 1 land on month 12 of the year
		// before.
		c.set(calendarYear, calendarMonth - 1 + step, 1);
		calendarYear = c.get(Calendar.YEAR);
		calendarMonth = c.get(Calendar.MONTH) + 1;
		// Index of the hidden page; with two children it switches between 0 and 1.
		int next = (getDisplayedChild() + 1) % getChildCount();
		setCalendarDate((LinearLayout) getChildAt(next));
		Context context = getContext();
		// The animations are set before setDisplayedChild, which uses them: forward slides in from
		// the right, back from the left.
		setInAnimation(AnimationUtils.loadAnimation(context, step > 0 ? R.anim.push_left_in : R.anim.push_right_in));
		setOutAnimation(AnimationUtils.loadAnimation(context, step > 0 ? R.anim.push_left_out : R.anim.push_right_out));
		setDisplayedChild(next);
		// Fires only on paging, after the switch, with the new year and 1-based month;
		// showCalendar does not call it.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	/** 上一月 */
	public void lastMonth() {
		turnMonth(-1);
	}

	/** 下一月 */
	public void nextMonth() {
		turnMonth(1);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** 当前显示的月份(1-12) */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** 给日期(yyyy-MM-dd)加标记, resId为0时用默认标记 */
	public void addMarks(List<String> dates, int resId) {
		for (String date : dates) {
			// All dates get the same resource, and a date already marked has its mark replaced.
			marksMap.put(date, resId == 0 ? R.drawable.calendar_bg_tag : resId);
		}
		refresh();
	}

	public void removeAllMarks() {
		marksMap.clear();
		refresh();
	}

	/** 设置某天(yyyy-MM-dd)的背景 */
	public void setCalendarDayBgColor(String date, int resId) {
		// Only the page on screen is redrawn now; the other page reads the maps when it is next
		// drawn.
		dayBgColorMap.put(date, resId);
		refresh();
	}

	public void removeAllBgColor() {
		dayBgColorMap.clear();
		refresh();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// When the detector handles a fling, the children get a cancelled copy instead of the
			// event, so the cell under the finger drops its pressed state and does not fire a
			// click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	/** 点击日期: 行, 列, 日期(yyyy-MM-dd) */
	public interface OnCalendarClickListener {
		/**
		 * row is 0–5 and col 0–6 with 0 for Sunday; the date may belong to the previous or next
		 * month.
		 */
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/** 月份改变: 年, 月(1-12) */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
