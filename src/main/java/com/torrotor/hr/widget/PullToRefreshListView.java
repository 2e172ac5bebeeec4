package com.torrotor.hr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrotor.hr.R;

/**
 * 下拉刷新列表. Adds exactly one header view (the pull header), so list positions start at 1 for
 * the first adapter row. Screens that install their own OnScrollListener forward its calls to
 * onScrollStateChanged/onScroll here.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states. The list starts in DONE, with the header hidden.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int firstItemIndex;
	private int startY;
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before it is attached, with UNSPECIFIED specs, to learn headContentHeight. The
		// hiding padding below and every pull distance rest on this value.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to its own height hides the header until a pull.
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView);
		// Goes to super so this list tracks firstItemIndex. A screen that sets its own listener
		// must forward onScroll, or pulls stop starting.
		super.setOnScrollListener(this);
		changeHeaderView();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press only starts a pull while position 0, the header, is first on screen.
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that reaches the top in the middle of a move starts counting from there.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			// Moves are ignored while REFRESHING, until onRefreshComplete.
			if (isRecored && state != REFRESHING) {
				// Half the finger travel: 300 px down gives 150. At headContentHeight or more, a
				// release refreshes. Above 0 it is a pull; otherwise it is back to DONE.
				int distance = (y - startY) / RATIO;
				int newState = distance >= headContentHeight ? RELEASE_TO_REFRESH
						: distance > 0 ? PULL_TO_REFRESH : DONE;
				// The header is only redrawn on a change of state, not on every move.
				if (newState != state) {
					state = newState;
					changeHeaderView();
				}
				if (state != DONE) {
					// At distance 0 the header is hidden, at headContentHeight it is fully shown,
					// and beyond that it overshoots. setSelection(0) keeps the rows from scrolling
					// under the pull.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the threshold refreshes; a shorter pull snaps back. isRecored is
			// cleared, so the next gesture starts anew.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				// after the list has taken the finger off (it reports its scroll state on the old rows)
				post(new Runnable() {
					public void run() {
						onRefresh();
					}
				});
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecored = false;
			break;
		}
		// Passed on in every case, so the list still scrolls and takes clicks.
		return super.onTouchEvent(event);
	}

	/** 根据状态更新头部 */
	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Fully shown until onRefreshComplete.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setRotation(0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_tap_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Shows the given text as the last update and hides the header, so a new pull can start.
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		state = DONE;
		changeHeaderView();
	}

	/**
	 * Without a listener nobody is told, and the header stays in REFRESHING until
	 * onRefreshComplete.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
