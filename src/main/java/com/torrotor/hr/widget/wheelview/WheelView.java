package com.torrotor.hr.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a vertical picker showing the adapter's items around the current one. Dragging
 * moves the current item one step per item height; every change is told to the listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (36 * density);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 设置数据, 当前项超出新数据范围时落到最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		// A current item past the new end moves to the last item, or to 0 when the adapter is
		// empty. Listeners are not told of this move.
		this.adapter = adapter;
		int count = getCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 循环时越界的下标按项数取模, 否则忽略 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Java's % keeps the sign, so it is added back: -1 with 12 items gives 11.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// currentItem is already new here, so getCurrentItem inside onChanged returns index.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int chars = adapter == null ? 0 : adapter.getMaximumLength();
			// The width of "0" times at least two characters, plus one item height as margin. A
			// getMaximumLength of 0 still leaves room for two.
			int wanted = (int) paint.measureText("0") * Math.max(chars, 2) + itemHeight;
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
					? Math.min(wanted, MeasureSpec.getSize(widthMeasureSpec)) : wanted;
		}
		// Five items tall, e.g. 5 x 36dp = 180dp unless the parent fixes the height.
		setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this centres the text on centerY.
		float baseline = centerY - (fm.ascent + fm.descent) / 2;
		// One row more on each side (-3..3), so rows that scrollOffset slides in are drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight + scrollOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 每移动半个项高就换一项; 不循环时到头不再移动
			while (scrollOffset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && (isCyclic || currentItem < getCount() - 1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			if (!isCyclic) {
				// At the ends, a non-cyclic wheel moves at most half an item.
				scrollOffset = Math.max(Math.min(scrollOffset, itemHeight / 2f), -itemHeight / 2f);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release snaps to the current item; there is no fling.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
