package com.torrotor.hr.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.torrotor.hr.model.Diary;
import com.torrotor.hr.utils.DialogHelper;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.widget.LoadingDialog;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 所有界面的基类：application、加载框、闹钟、时间选择框和分享。
 * onCreate sets no content view and injects no views, so subclasses can still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {
	protected HKApplication application;
	protected LoadingDialog pd;
	protected AlarmManager alarmManager;
	protected DialogHelper dialogHelper;
	protected UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (HKApplication) getApplication();
		// pd is created once and kept, so it stays usable after cancelPd
		pd = new LoadingDialog(this);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Width in pixels, read once here. DialogHelper keeps this value even if the screen later
		// rotates.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		dialogHelper = new DialogHelper(this, getApplicationContext(), screenWidth);
		mController = new UMSocialService("com.umeng.share");
	}

	public void showPd() {
		// Showing a dialog for a finishing activity can throw, and a second show is skipped while
		// one is up.
		if (!pd.isShowing() && !isFinishing()) {
			pd.show();
		}
	}

	public void showPd(String text) {
		// The text is set before showing, so it is already there when the dialog appears.
		pd.setLoadText(text);
		showPd();
	}

	/** Callbacks can arrive after finish(), so this never throws. */
	public void cancelPd() {
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setShareContent(Diary diary) {
		mController.setShareContent(diary.getContent());
	}

	/** 读取图片的旋转角度 */
	public int readPictureDegree(String path) {
		return ImageUtils.readPictureDegree(path);
	}

	/** 旋转图片；bitmap 为 null 时返回 null */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap returns a new bitmap and leaves the input as it is. With angle 0 it may
		// return the same object, so recycle the input only when the result differs.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Both take a View so layouts can name them in android:onClick.
	 */
	public void finishView(View v) {
		finish();
	}

	public void go_back(View v) {
		finish();
	}
}
