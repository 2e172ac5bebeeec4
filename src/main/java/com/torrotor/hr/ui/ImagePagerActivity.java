/*
 * Shows a swipeable full-screen gallery. onCreate reads the image list and the Diary from the
 * launching Intent, attaches ImagePagerAdapter and jumps to the requested page. The adapter
 * inflates a page when the pager asks for it and has ImageLoader fill it, using getImageUri to
 * choose a local file URI or a server URL. The Diary is used only for server images, where its
 * family id forms part of the file name.
 */
package com.torrotor.hr.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.net.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片浏览: full-screen pages of extra "images" (server file ids, or local paths of photos not
 * uploaded yet), starting at "image_position"; server images are getimg/<id>_<family_id>.jpg
 * with the family id of extra "diary".
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private String[] images;
	private Diary diary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		images = getIntent().getStringArrayExtra("images");
		diary = (Diary) getIntent().getSerializableExtra("diary");
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Called after setAdapter so the pager already knows the page count; with no extra it
		// opens on page 0.
		pager.setCurrentItem(getIntent().getIntExtra("image_position", 0));
	}

	private String getImageUri(String image) {
		if (image.startsWith("/")) {
			return "file://" + image;
		}
		// Otherwise the string is a file id: id 42 in family 7 gives GET_IMG + "42_7.jpg".
		return ApiClient.GET_IMG + image + "_" + diary.getFamily_id() + ".jpg";
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero pages when the Intent carried no "images" array, so a missing extra shows an
			// empty pager.
			return images == null ? 0 : images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = View.inflate(ImagePagerActivity.this, R.layout.item_pager_image, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The spinner shows while loading and is hidden on both success and failure, so a
			// failed image leaves an empty page rather than a spinner that never stops.
			ImageLoader.getInstance().displayImage(getImageUri(images[position]), imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
