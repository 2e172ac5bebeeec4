package com.torrotor.hr.widget.wheelview;

/**
 * The numbers from minValue to maxValue, as text that Integer.parseInt reads back.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 1..12 gives 12. A maxValue below minValue gives 0 or less, so getItem
		// always returns null.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
