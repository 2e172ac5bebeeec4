package com.torrotor.hr.widget.wheelview;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
	/** 项的个数 */
	public int getItemsCount();

	/** 第index项的文字, 越界时为null */
	public String getItem(int index);

	/** 最长项的字符数, 0表示不限 */
	public int getMaximumLength();
}
