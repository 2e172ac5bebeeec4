// Stand-in for xUtils 2.x BitmapUtils: display hands on to Universal Image Loader (initialised with a
// default configuration when the app has not done so), with the loading/failed image and bitmap
// config given here; another View gets the bitmap as its background.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {
	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	// Kept only: UIL has no resumable downloads or cache expiry.
	private boolean supportResume;
	private long cacheExpiry;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils supportResume() {
		supportResume = true;
		return this;
	}

	public BitmapUtils configDefaultCacheExpiry(long defaultExpiry) {
		cacheExpiry = defaultExpiry;
		return this;
	}

	public void display(final View view, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageForEmptyUri(loadFailedImage).showImageOnFail(loadFailedImage).bitmapConfig(bitmapConfig)
				.cacheInMemory(true).cacheOnDisk(true).build();
		if (view instanceof ImageView) {
			loader.displayImage(url, (ImageView) view, options);
			return;
		}
		loader.loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View ignored, final Bitmap bitmap) {
				new Handler(Looper.getMainLooper())
						.post(() -> view.setBackground(new BitmapDrawable(view.getResources(), bitmap)));
			}
		});
	}

	/** Removes the url's bitmap from UIL's memory and disk caches. */
	public void clearCache(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
			DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
		}
	}
}
