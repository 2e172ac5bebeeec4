/*
 * Shows one diary note read-only: its text, date, a title that can name the last edit time, a row
 * of image thumbnails and an optional audio clip. The diary arrives as a serializable "diary"
 * extra, and initData fills the views from it. initData runs again whenever an edit returns, which
 * is why showMedia releases any earlier player. A popup menu offers edit, delete and share. Delete
 * runs on a worker thread and reports back through a Handler, and the screen's result carries the
 * diary back to the caller.
 */
package com.torrotor.hr.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.db.NoteDBImple;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.MD5;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

/**
 * Acts as its own popup listener, so every item of the menu opened by showpop arrives in
 * onMenuItemClick.
 */
@SuppressLint("NewApi")
public class NoteDetailActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener {
	public static final String TAG = "NoteDetailActivity";
	@ViewInject(R.id.note_add_time)
	private TextView mDiaryTimeTextView;
	@ViewInject(R.id.title_textView)
	private TextView title_textView;
	@ViewInject(R.id.tweet_audio_controller)
	private ImageView audio;
	// 图片的外部容器
	@ViewInject(R.id.note_imageViews_linear)
	private LinearLayout noteImageViewsLinearLayout;
	// 文本输入框
	@ViewInject(R.id.note_add_content)
	private TextView mDiaryContentEditText;
	@ViewInject(R.id.tweet_audio_layout)
	private LinearLayout audioLayout;
	/**
	 * Set once an edit comes back with -2. Leaving the screen then returns -2 with the
	 * updated diary so the caller can refresh.
	 */
	private boolean isModify;
	private Diary mDiary;
	private BitmapUtils mBitmapUtils;
	/**
	 * Each entry is either a local File, drawn as a thumbnail, or another object whose string form
	 * names a server image; the list is built by StringUtils.getImageList from img_ids.
	 */
	List<Object> mFileList;
	/**
	 * The raw comma-split img_ids handed to the image viewer; it is left unchanged when img_ids is
	 * empty, so it can be null.
	 */
	String[] images;
	/**
	 * Null until a clip is shown; it is released before being replaced and again in onDestroy.
	 */
	private MediaPlayer player;
	/**
	 * The launching intent, reused as the result intent, so its other extras go back to the caller
	 * along with the updated "diary" extra.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_check);
		ViewUtils.inject(this);
		mBitmapUtils = new BitmapUtils(this);
		intent = getIntent();
		mDiary = (Diary) intent.getSerializableExtra("diary");
		initData(mDiary);
	}

	/**
	 * Can run more than once: the text views are overwritten, the image row is rebuilt from
	 * scratch and the share content is reset to the current text.
	 */
	private void initData(Diary diary) {
		mDiaryContentEditText.setText(diary.getContent());
		String _last_modify_time = diary.getUpdate_time();
		// An update time containing "0000" gets the plain title; any other value is shown inside
		// the title as the last edit time.
		if (_last_modify_time.contains("0000")) {
			title_textView.setText("记事内容");
		} else {

			String last_modify_time = "记事内容(此记事于" + _last_modify_time + "编辑过)";
			title_textView.setText(last_modify_time);
		}
		mDiaryTimeTextView.setText(diary.getDiary_date());

		String files = diary.getImg_ids();
		mFileList = StringUtils.getImageList(files, diary);
		if (!StringUtils.isEmpty(files)) {
			images = files.split(",");
		}
		// An audio_id of null or "0" means there is no clip to load.
		if (diary.getAudio_id() != null && !diary.getAudio_id().equals("0")) {
			// The server URL is GET_IMG + audio_id + "_" + family_id + ".mp3", and the expected
			// cached copy is named by the MD5 of that whole URL inside the record folder.
			String url = ApiClient.GET_IMG + diary.getAudio_id()
					+ "_" + diary.getFamily_id() + ".mp3";
			Log.d("audio", "getaudio id == null?" + url);
			File file = new File(NoteFileHelper.getRecordPath(this),
					MD5.MD5Encode(url) + ".mp3");
			// A memo not uploaded yet has its local file's path as audio_id.
			if (new File(diary.getAudio_id()).isFile()) {
				file = new File(diary.getAudio_id());
			}
			if (file.exists()) {
				showMedia(file);
			} else {
				// On success the downloaded File goes to showMedia; a failure is only logged, so
				// the clip controls are not set up.
				ApiClient.downloadFile(this, url,
						NoteFileHelper.getRecordPath(this),
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								Log.d(TAG, "onsuccess" + String.valueOf(responseInfo.result));
								showMedia(responseInfo.result);
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Log.d(TAG, "on failure ");
							}
						});
			}
		}
		// Passing null rebuilds the row without adding a file.
		refreshImageViews(null);
		mController.setShareContent(diary.getContent());
	}

	private void putMediaData() {
	}

	/**
	 * Appends file when it is non-null, then clears the row and recreates one 60 dp square
	 * ImageView per list entry, each with a 10 dp top, right and bottom margin.
	 */
	protected void refreshImageViews(File file) {
		if (file != null) {
			mFileList.add(file);
		}
		noteImageViewsLinearLayout.removeAllViews();
		for (int i = 0; i < mFileList.size(); i++) {
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					DisplayUtils.Dp2Px(this, 60), DisplayUtils.Dp2Px(this, 60));
			para.setMargins(DisplayUtils.Dp2Px(this, 0),
					DisplayUtils.Dp2Px(this, 10),
					DisplayUtils.Dp2Px(this, 10),
					DisplayUtils.Dp2Px(this, 10));
			ImageView imageView = new android.widget.ImageView(this);
			imageView.setLayoutParams(para);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(mFileList.get(i));
			if (mFileList.get(i) instanceof File) {
				imageView.setImageBitmap(ImageUtils.loadImgThumbnail(
						((File) mFileList.get(i)).getAbsolutePath(),
						DisplayUtils.Dp2Px(this, 60),
						DisplayUtils.Dp2Px(this, 60)));
			} else {
				// Remote entries are loaded by BitmapUtils from GET_IMG + entry + "_" + family_id
				// + ".jpg"; for example, entry 12 with family 3 gives GET_IMG + "12_3.jpg".
				mBitmapUtils.display(imageView, ApiClient.GET_IMG
						+ mFileList.get(i).toString()+"_"+mDiary.getFamily_id() +
						".jpg");
			}
			
			noteImageViewsLinearLayout.addView(imageView);
			DisplayUtils.Dp2Px(this, 80);
			// Copied to a final local so each listener opens the viewer at its own index.
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UIHelper.toImageDetail(NoteDetailActivity.this, mDiary,
							images, position);
				}

			});
		}
	}

	/**
	 * Click handler that takes the anchor view for the popup.
	 */
	public void showpop(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.main, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Edit launches the update screen; its result comes back through onActivityResult.
		if (item.getItemId() == R.id.action_edit) {
			Toast.makeText(this, "编辑啦", Toast.LENGTH_SHORT).show();
			UIHelper.toUpdateNote(this, mDiary);
		} else if (item.getItemId() == R.id.action_delete) {
			showPd();
			// The Handler is created on the UI thread, so dismissing the dialog, setting the
			// result and finishing all happen there. A failed delete (0) only closes the dialog.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						cancelPd();
						UIHelper.toastMsg(NoteDetailActivity.this, "删除成功");
						mDiary.setClient_status(Diary.CLIENT_STATUS_DELETE);
						intent.putExtra("diary", mDiary);
						setResult(RESULT_OK, intent);
						finish();
						// The sync queue is given msg.obj, which is the diary cast to SynBean.
						application.getmSynInterface().addToSynQueue(
								(SynBean) msg.obj, SynService.NOTE_DELETE);
					} else {
						cancelPd();
						UIHelper.toastMsg(NoteDetailActivity.this, "删除失败");
					}
				};
			};
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The diary fields change before the database call, so they stay marked
					// deleted in memory even if deteleNote returns false.
					mDiary.setClient_status(Diary.CLIENT_STATUS_DELETE);
					mDiary.setClient_update_time(StringUtils.currentTime());
					mDiary.setDeleted(String.valueOf(1));
					NoteDBImple notedbImpl = application.getmNoteDBDbImple();
					Message msg = new Message();
					boolean delete = notedbImpl.deteleNote(mDiary);
					msg.what = delete ? 1 : 0;
					msg.obj = mDiary;
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			// Any other item opens sharing with the content set in initData.
			mController.openShare(NoteDetailActivity.this, false);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// player is still null when no clip was ever shown.
		if (player != null) {
			player.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without an edit the back key falls through to the default handling, and no result is
		// set.
		if (keyCode == KeyEvent.KEYCODE_BACK && isModify) {
			intent.putExtra("diary", mDiary);
			setResult(UIHelper.RESULT_FOR_UPDATE_NOTE, intent);
			finish();;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finishView(View v) {

		// Without an edit only super.finishView runs, so no result is set here.
		if(isModify){
			intent.putExtra("diary", mDiary);
			setResult(UIHelper.RESULT_FOR_UPDATE_NOTE, intent);
			finish();
		}
		super.finishView(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with -2 is an edit that came back. Its diary replaces the current
		// one and the views are rebuilt.
		if(requestCode == UIHelper.REQUEST_FOR_UPDATE_NOTE && resultCode == UIHelper.RESULT_FOR_UPDATE_NOTE){
			isModify = true;
			mDiary = (Diary)data.getSerializableExtra("diary");
			initData(mDiary);
		}
	}
	private void showMedia(final File file) {
		audioLayout.setVisibility(View.VISIBLE);
		// A player made for the diary shown before an edit is released first.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			// A failing prepare is only logged; the controls are still wired up after it.
			try {
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audio.setVisibility(View.VISIBLE);
			// The controller image is expected to be an AnimationDrawable; it is stopped on frame
			// 0 until playback starts.
			final AnimationDrawable anima = (AnimationDrawable) audio
					.getDrawable();
			anima.setOneShot(false);
			anima.stop();
			anima.selectDrawable(0);

			audioLayout.setVisibility(View.VISIBLE);
			audioLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each tap toggles between pause and play and keeps the animation in step.
					if (player.isPlaying()) {
						player.pause();
						anima.stop();
					} else {
						player.start();
						anima.start();
					}
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					// Duration is taken in whole seconds, and the width in dp is seconds plus 100,
					// so a 25 s clip gives 125 dp converted to pixels.
					int time = mp.getDuration() / 1000;
					// bar width grows with the clip length in seconds
					int width = (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, time + 100,
									getResources().getDisplayMetrics());

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							width, LinearLayout.LayoutParams.MATCH_PARENT);
					audioLayout.setLayoutParams(layoutParams);
				}
			});
			final String path = file.getAbsolutePath();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				// Rewinds by resetting and preparing the same path again, so the next tap replays
				// from the start with the animation back on its first frame.
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.stop();
						mp.reset();
						mp.setDataSource(path);
						mp.prepare();
						anima.stop();
						anima.selectDrawable(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
