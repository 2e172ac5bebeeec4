/*
 * Inflates one ImageView page per guide drawable and keeps them in a list that a PagerAdapter
 * hands to the ViewPager by position. Only the last page gets a click handler, which leads to
 * goLogin: it writes the first-start flag and replaces this screen with the log-in screen.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页, shown on the first start. A tap on the last page stores "homerule"/"isFirst"=false, so
 * AppStart skips the guide from then on, and goes on to the log-in screen.
 */
public class ViewPageActivity extends BaseActivity {
	private ViewPager pager;
	/**
	 * The order of this array is the page order, and the click handler always goes to whichever
	 * page ends up last.
	 */
	private int[] images = { R.drawable.guoduye, R.drawable.guoduye2, R.drawable.guoduye3 };
	/**
	 * All pages are built up front and kept for the activity's life; the adapter adds and removes
	 * these same views rather than making new ones.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		pager = (ViewPager) findViewById(R.id.pager);
		for (int i = 0; i < images.length; i++) {
			// The root of pageguide must be an ImageView, or this cast throws.
			ImageView page = (ImageView) View.inflate(this, R.layout.pageguide, null);
			page.setImageResource(images[i]);
			views.add(page);
		}
		// Needs at least one image: with an empty array get(-1) throws. Taps on the earlier pages
		// do nothing.
		views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as its key, so matching by identity is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The view gets a parent here and loses it in destroyItem, so a page the pager
				// drops and later brings back can be added again.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void goLogin() {
		SharedPreferences preferences = getSharedPreferences("homerule", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirst", false);
		// commit() writes synchronously, so the flag is stored before the next screen starts.
		editor.commit();
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivity(intent);
		// Removes the guide from the back stack, so Back from the log-in screen does not return
		// here.
		finish();
	}
}
