/*
 * Turns content and file URIs into file paths or bitmaps, reads media-store thumbnails, decodes
 * image files at reduced size, writes bitmaps out as JPEG, and reads the EXIF rotation.
 * decodeSampled is shared by the two file-based resizers. It picks a power-of-two sample size, so
 * the decoded image is smaller but still at least the requested size, and the callers then crop or
 * scale it to the exact target. Most methods report failure by returning null or 0 and printing
 * the stack trace. The two JPEG writers that declare IOException pass it up instead.
 */
package com.torrotor.hr.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.torrotor.hr.synchronize.NoteFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/** 由 Uri 取图片的文件路径，取不到时返回 null */
	public static String getImagePath(Uri uri, Activity context) {
		// A file URI already carries the path, so the media store is queried only for other
		// schemes.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column of the row the URI names; a provider without
			// that column makes getColumnIndexOrThrow throw, and the catch turns that into a null
			// result.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the query succeeds, finds no row or
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/** 从 Uri（远程或 Picasa 相册）读取图片，失败时返回 null */
	public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
		if (uri == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			// decodeStream itself returns null for data it cannot decode, so a null result can
			// come from here as well as from an exception.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** 按文件名取系统相册的缩略图，没有时返回 null */
	public static Bitmap loadImgThumbnail(Activity context, String imgName,
			int kind) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Looks the image up by display name only; if several images share the name, the first
			// row returned is used.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DISPLAY_NAME + " = ?",
					new String[] { imgName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// kind goes straight to the thumbnail API, so it must be one of the Thumbnails
				// kind constants.
				return MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind,
						options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 读取图片并缩放到约 w×h，读不到时返回 null */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		// Using the longer of w and h keeps the sampled image large enough to be cropped to w by
		// h, as long as the original is that large.
		Bitmap bitmap = decodeSampled(filePath, Math.max(w, h));
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail scales and centre-crops to exactly w by h; OPTIONS_RECYCLE_INPUT
		// recycles the intermediate bitmap, which is not used afterwards.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 按 2 的倍数缩小读取，使长边不小于 size */
	private static Bitmap decodeSampled(String filePath, int size) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample while the next halving would still be at least size: with longest
		// 4000 and size 800, 2000 and 1000 pass, 500 fails, so the sample is 4. A size of 0 or
		// less keeps the sample at 1.
		while (size > 0 && longest / (sample * 2) >= size) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds, so this second decode returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	public static Bitmap getBitmapByPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/** 保存图片为 JPEG */
	public static void saveImageToSD(Context ctx, String filePath,
			Bitmap bitmap, int quality) throws IOException {
		if (bitmap != null) {
			File file = new File(filePath);
			// Creates missing parent folders first, so the stream can open a file in a folder that
			// did not yet exist.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The stream is closed in finally even if compress throws; a null bitmap writes
			// nothing and creates no file.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}

	/** 把从图库解码出的图片另存为应用文件夹下的新 JPEG，返回其路径；没有图片或存不下时返回 null */
	public static String saveGalleryImage(Context ctx, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Built from the current milliseconds and appended directly to the folder path from
		// NoteFileHelper; no separator is added here.
		String path = NoteFileHelper.getFilePath(ctx) + "hr_" + System.currentTimeMillis() + ".jpg";
		try {
			saveImageToSD(ctx, path, bitmap, 100);
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 生成长边为 square_size 的压缩图片 */
	public static void createImageThumbnail(Context context,
			String largeImagePath, String thumbfilePath, int square_size,
			int quality) throws IOException {
		// When the source is big enough, the sampled decode has a long side of at least
		// square_size, so the scaling below only ever shrinks.
		Bitmap bitmap = decodeSampled(largeImagePath, square_size);
		if (bitmap == null) {
			throw new IOException("cannot decode " + largeImagePath);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longest = Math.max(w, h);
		// Scales both sides by square_size/longest and keeps the aspect ratio: 500×300 with
		// square_size 300 gives 300×180. Math.max(1, …) stops a thin side from rounding to 0.
		// Smaller images are saved at their own size.
		if (longest > square_size) {
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, w * square_size / longest),
					Math.max(1, h * square_size / longest), true);
		}
		saveImageToSD(context, thumbfilePath, bitmap, quality);
	}

	/** 读取图片的旋转角度，出错时返回 0 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag reads as normal and falls through to 0; mirrored orientations also
			// give 0.
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
