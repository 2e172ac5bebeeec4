/*
 * Runs the screen for writing a new diary entry with text, attached photos, an optional voice
 * clip, a date and owner and visibility member flags. Photo picks and camera shots come back
 * through onActivityResult, where a worker thread turns them into thumb_ copies in the notes
 * folder and hands each file to refreshImageViews on the UI thread. Holding the record button
 * plays a prompt sound, then ExtAudioRecorder records to a temporary .wav, with mPollTask and
 * mTimerTask drawing the volume and enforcing the 60-second cap. On release, ConvertCodeTask turns
 * the clip into an .mp3 and showMedia shows a playable bubble for it. addNote builds a Diary on a
 * background thread, stores it through NoteDBImple and returns it to the caller with setResult.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hellojni.Tran;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.db.NoteDBImple;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.ExtAudioRecorder;
import com.torrotor.hr.utils.FileUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteAddActivity extends BaseActivity {
	/**
	 * Thumbnail file from the latest image pick; the image worker thread sets it and posts it to
	 * refreshImageViews.
	 */
	private File imgFile;
	private DisplayMetrics dm;

	/**
	 * Member bitmasks. owner_flag starts as one bit for the logged-in user, and visible_flag
	 * starts at 0. Both are replaced by the "flag" extra that the member chooser returns.
	 */
	private int visible_flag, owner_flag;
	@ViewInject(R.id.visible_flag_textView)
	TextView visble_flag_textView;
	@ViewInject(R.id.owner_flag_textView)
	TextView owner_flag_textView;

	@ViewInject(R.id.note_add_photo)
	private ImageView noteImageView;// 添加图片按钮

	@ViewInject(R.id.note_add_photo_btn)
	private ImageView noteAddPhotoImageView;// 插入图片按钮

	@ViewInject(R.id.main_note_ok)
	private ImageView main_note_ok;// 保存按钮

	@ViewInject(R.id.note_add_content)
	private EditText noteAddContent;// 日记内容

	@ViewInject(R.id.note_imageViews_linear)
	private LinearLayout noteImageViewsLinearLayout;

	@ViewInject(R.id.create_time_textView)
	private TextView timeTextView;
	private InputMethodManager imm;
	/**
	 * Attached image files in display order. refreshImageViews changes it on the UI thread, and
	 * the save thread reads it through getFilePaths.
	 */
	private List<File> mFileList;
	/**
	 * The intent that launched this screen, reused in addNote as the result intent that carries
	 * the saved Diary.
	 */
	private Intent intent;

	/**
	 * Path of the full image being processed. The camera branch sets it before launching the
	 * capture, because the camera writes to that path and returns no path of its own.
	 */
	private String theLarge;
	private String theThumbnail;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_add);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mFileList = new ArrayList<File>();
		intent = getIntent();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// mHandler drives the recording poll, the timer and the too-short hint, so it must exist
		// before any touch on the record button.
		mHandler = new Handler();
		// Injection fills every @ViewInject field, so it must run before mRecorder or the text
		// views are used below.
		ViewUtils.inject(this);
		mRecorder.setOnTouchListener(recorderTouchListener); // 添加长按录音监听
		// One bit per user index: a user with index 3 gets 1 << 3 = 8.
		owner_flag = 1 << application.getLoginInfo().getUser_index();;
		owner_flag_textView.setText(application.getLoginInfo().getNick_name());
		// The date shown here is read back by addNote as the diary date unless it equals the "时间"
		// placeholder.
		timeTextView.setText(StringUtils.currentDate());

	}

	@OnClick({ R.id.note_add_photo_btn, R.id.create_time_linear })
	public void onClick(View view) {
		// For the photo button, the keyboard is hidden first so that the chooser dialog is not
		// covered. Item 0 means gallery and item 1 means camera, which imageChooseItem maps to
		// request codes 0 and 1.
		if (view.getId() == R.id.note_add_photo_btn) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			CharSequence[] items = { "选择相册", "拍照" };
			imageChooseItem(items);
		} else if (view.getId() == R.id.create_time_linear) {
			// The picker writes its result into timeTextView, which addNote reads when saving.
			dialogHelper.showDateTimePicker(timeTextView, "时间");

		}

	}

	@OnClick({ R.id.main_note_ok })
	public void addNote(View view) {
		// Empty content is rejected before the progress dialog opens, so no dialog is left
		// showing.
		if (StringUtils.isEmpty(noteAddContent.getText().toString())) {
			UIHelper.toastMsg(this, "请输入日记内容");
			return;
		}
		showPd();
		// Created on the UI thread, so handleMessage runs there. Only what == 1, a successful
		// insert, closes the dialog and finishes.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {// 更新成功
					cancelPd();
					UIHelper.toastMsg(NoteAddActivity.this, "添加成功");
					// The saved Diary goes back to the caller under the "diary" key on the
					// launching intent.
					intent.putExtra("diary", (Diary) msg.obj);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		};
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The Diary is filled on this worker thread from the current view state and
				// fields.
				Diary diary = new Diary();
				diary.setClient_status(Diary.CLIENT_STATUS_ADD);
				diary.setClient_update_time(StringUtils.currentTime());
				diary.setAdd_time(StringUtils.currentTime());
				diary.setContent(noteAddContent.getText().toString());
				// If the text still reads "时间", the current time is used. Otherwise the shown date
				// is joined with a space to the value of StringUtils.currenttimeHH.
				diary.setDiary_date("时间".equals(timeTextView.getText().toString()) ? StringUtils
						.currentTime() : timeTextView.getText().toString()
						+ " " + StringUtils.currenttimeHH());
				// The image paths are stored in the same joined form that onSaveInstanceState
				// uses.
				diary.setImg_ids(StringUtils.getFilePaths(mFileList));
				diary.setOwner_flag(owner_flag);
				diary.setVisible_flag(visible_flag);
				diary.setDeleted("0");
				if (application.getLoginInfo() != null) {
					diary.setNick_name(application.getLoginInfo()
							.getNick_name());
					diary.setAdd_user_id(String.valueOf(application
							.getLoginInfo().getId()));

				}
				// A recording is attached by the path that ConvertCodeTask writes: the .wav path
				// plus ".mp3". A deleted or discarded clip leaves amrFile null, so no audio is
				// attached.
				if (amrFile != null) {
					diary.setAudio_id(amrFile.getAbsolutePath() + ".mp3");
				}

				NoteDBImple notedbImpl = application.getmNoteDBDbImple();
				Message msg = new Message();
				// The insert result becomes what = 1 or 0. The Diary rides along in either case.
				boolean bool = notedbImpl.addNote(diary);
				msg.what = bool ? 1 : 0;
				msg.obj = diary;
				handler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Member chooser results only update the matching flag and its label. The image worker
		// below still starts, but it acts only for requestCode 0 (gallery) or 1 (camera).
		if (requestCode == UIHelper.REQUEST_CHOOSE_OWNER_MEMBER) {
			if (resultCode == RESULT_OK) {
				owner_flag = intent.getIntExtra("flag", 0);
				owner_flag_textView.setText(application
						.getNamesByFlag(owner_flag));
			}
		} else if (requestCode == UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER) {
			if (resultCode == RESULT_OK) {
				visible_flag = intent.getIntExtra("flag", 0);
				visble_flag_textView.setText(application
						.getNamesByFlag(visible_flag));
			}
		}

		// refreshImageViews touches views, so the result is handed back through this UI-thread
		// handler.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					refreshImageViews((File) msg.obj);
				}
			}

		};

		new Thread() {
			private String selectedImagePath;

			public void run() {
				int i = 0;
				Bitmap bitmap = null;

				// For a gallery pick, the path is resolved from the content URI. When no file path
				// can be found, the bitmap is decoded straight from the URI and saved as a new file
				// in the notes folder, which theLarge then names (null when nothing could be read).
				if (requestCode == 0) {
					if (intent == null) {
						return;
					} else {
						Uri selectedImageUri = intent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(
									selectedImageUri, NoteAddActivity.this);
						}
						if (selectedImagePath != null)
							theLarge = selectedImagePath;
						else {
							bitmap = ImageUtils.loadPicasaImageFromGalley(
									selectedImageUri, NoteAddActivity.this);
							theLarge = ImageUtils.saveGalleryImage(NoteAddActivity.this, bitmap);
						}
						// From ECLAIR_MR1 on, the first try is the MediaStore micro thumbnail
						// looked up by file name.
						if (HKApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							String imafileName = FileUtils.getFileName(theLarge);
							if (imafileName != null)
								bitmap = ImageUtils.loadImgThumbnail(
										NoteAddActivity.this, imafileName, MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						// Fallback: decode theLarge itself at 60 dp by 60 dp.
						if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(
									theLarge,
									DisplayUtils.Dp2Px(NoteAddActivity.this,
											60),
									DisplayUtils.Dp2Px(NoteAddActivity.this, 60));
						}
					}
				} else if (requestCode == 1) {
					if (i == 0) {
						if (!StringUtils.isEmpty(theLarge)) {
							// The camera branch reads the rotation of the photo at theLarge,
							// rotates the full bitmap and saves it at quality 100 as
							// hr_<millis>_<degree>.jpg in the notes folder. A 90-degree shot
							// becomes hr_<millis>_90.jpg.
							int degree = readPictureDegree(theLarge);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 2;

							Bitmap cbitmap = ImageUtils.getBitmapByPath(theLarge);
							String fileName = "hr_"
									+ System.currentTimeMillis() + "_"
									+ degree + ".jpg";
							bitmap = rotaingImageView(degree, cbitmap);
							try {
								ImageUtils.saveImageToSD(
										NoteAddActivity.this,
										NoteFileHelper
												.getFilePath(NoteAddActivity.this)
												+ fileName, bitmap, 100);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// theLarge now names the rotated copy, so the thumbnail step below
							// works from it.
							theLarge = NoteFileHelper
									.getFilePath(NoteAddActivity.this)
									+ fileName;

							bitmap = ImageUtils.loadImgThumbnail(
									theLarge,
									DisplayUtils.Dp2Px(NoteAddActivity.this,
											60),
									DisplayUtils.Dp2Px(NoteAddActivity.this, 60));
						}

					}
				}

				// A non-null bitmap only signals that an image was obtained; the bitmap itself is
				// not posted.
				if (bitmap != null) {
					String savePath = NoteFileHelper
							.getFilePath(NoteAddActivity.this);

					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					String largeFileName = FileUtils.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;
					// 判断是否已存在缩略图
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {

						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// 生成800宽度的图片
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							try {
								// 压缩图片
								ImageUtils.createImageThumbnail(
										NoteAddActivity.this, theLarge,
										theThumbnail, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}
					// Posts the file with what = 1, the only case the handler above acts on.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imgFile;
					handler.sendMessage(msg);
				}

			};

		}.start();
	}

	/**
	 * A null argument only redraws, which is how deletion and restore refresh the strip. The strip
	 * is rebuilt from scratch each time: noteImageView first, then one tile per file, then the
	 * insert button last so it stays at the end.
	 */
	protected void refreshImageViews(File obj) {

		if (obj != null) {
			mFileList.add(obj);
		}
		noteImageViewsLinearLayout.removeAllViews();
		noteImageViewsLinearLayout.addView(noteImageView);
		for (int i = 0; i < mFileList.size(); i++) {
			ImageView tempImageView = new ImageView(this);
			final View view = tempImageView;
			// The tile is tagged with its File so that the delete dialog can remove exactly that
			// entry from mFileList.
			tempImageView.setTag(mFileList.get(i));

			// Each rebuild decodes every thumbnail again on the UI thread at 60 dp square.
			tempImageView.setImageBitmap(ImageUtils.loadImgThumbnail(mFileList
					.get(i).getAbsolutePath(), DisplayUtils.Dp2Px(this, 60),
					DisplayUtils.Dp2Px(this, 60)));
			// Tiles are 70 dp wide and 80 dp tall, with 5 dp side padding and 10 dp top and bottom
			// padding.
			int height = DisplayUtils.Dp2Px(this, 80);
			tempImageView.setPadding(DisplayUtils.Dp2Px(this, 5),
					DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 5),
					DisplayUtils.Dp2Px(this, 10));
			tempImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tempImageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NoteAddActivity.this);
					builder.setTitle("你确定要删除该图片吗");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									File file = (File) view.getTag();
									mFileList.remove(file);
									refreshImageViews(null);

								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();

					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			noteImageViewsLinearLayout.addView(tempImageView,
					new ViewGroup.LayoutParams(DisplayUtils.Dp2Px(this, 70), height));
		}
		noteImageViewsLinearLayout.addView(noteAddPhotoImageView);
	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("插入图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// Below API 19 the gallery is opened with ACTION_GET_CONTENT; from 19
							// on it is opened with ACTION_PICK on external images. Both use
							// request code 0.
							if (Build.VERSION.SDK_INT < 19) {
								Intent getAlbum = new Intent();
								getAlbum.setAction(Intent.ACTION_GET_CONTENT);
								getAlbum.setType("image/*");
								startActivityForResult(
										Intent.createChooser(getAlbum, "选择图片"), 0);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(
										Intent.createChooser(intent, "选择图片"), 0);
							}

						} else if (item == 1) {

							String savePath = NoteFileHelper
									.getFilePath(NoteAddActivity.this);

							// Camera output goes to osc_<yyyyMMddHHmmss>.jpg in the notes folder.
							// Its path is kept in theLarge for the request-1 branch of
							// onActivityResult.
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							String fileName = "osc_" + timeStamp + ".jpg";

							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							theLarge = savePath + fileName;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 录音
	 */

	private static final byte RECORDER_STATE_RECARDING = 0x0;
	/**
	 * Recording states used by the touch listener and showRecarderStatus.
	 */
	private static final byte RECORDER_STATE_SHORT = 0x01;
	private static final byte TWEET_PUBING = 0x02;
	private static final byte RECORDER_STATE_CANALE = 0x03;
	private ExtAudioRecorder extRecorder;
	@ViewInject(R.id.take_audio_btn)
	private Button mRecorder;
	@ViewInject(R.id.tweet_pub_voice_rcd_hint_tooshort)
	private LinearLayout mvTooShort;
	@ViewInject(R.id.tweet_pub_voice_rcd_hint_cancel_area)
	private RelativeLayout mvCancelArea;
	@ViewInject(R.id.tweet_pub_voice_rcd_hint_rcding)
	private FrameLayout mvFrame;
	@ViewInject(R.id.tweet_pub_record_status)
	private LinearLayout mRecardStatus;
	@ViewInject(R.id.tweet_pub_record_status_show)
	private LinearLayout mRecardStatusShow;
	@ViewInject(R.id.tweet_pub_voice_rcd_hint_anim)
	private ImageView mvVolume;
	@ViewInject(R.id.tweet_pub_voice_rcd_hint_anim_area)
	private RelativeLayout mvAnimArea;
	@ViewInject(R.id.tweet_pub_record_status_time_mes)
	private TextView mvTimeMess;
	@ViewInject(R.id.tweet_audio_layout)
	private LinearLayout audioLayout;
	@ViewInject(R.id.tweet_audio_controller)
	private ImageView audio;

	private Handler mHandler;
	/**
	 * Amplitude polling period in milliseconds. RECORDER_TIME_MAXTIME is the 60-second cap counted
	 * by mTimerTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private static final int RECORDER_TIME_MINTIME = 1;
	private static final int RECORDER_TIME_MAXTIME = 60;
	/**
	 * Samples the recorder's peak amplitude, picks a volume image and reposts itself every 300 ms
	 * until stopRecorder removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = extRecorder.getMaxAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};
	/**
	 * Recording folder, set again on each press. startRecorder refuses to start when it is empty,
	 * and deleteVoiceFile joins it with fileName.
	 */
	private String savePath;
	/** The seconds counter of mTimerTask; startRecorder sets it back to 0 for each recording. */
	private int i = 0;
	/**
	 * This ticks once a second while isRecording is true. At tick 50 (60 - 10) it vibrates once,
	 * and from then on it shows the seconds left. At tick 60 it sets IS_OVERTIME and stops
	 * reposting.
	 */
	private Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				i++;
				if (i == RECORDER_TIME_MAXTIME) {

					IS_OVERTIME = true;
					i = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					if (i >= RECORDER_TIME_MAXTIME - 10) {

						if (i == RECORDER_TIME_MAXTIME - 10) {
							Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下"
								+ (RECORDER_TIME_MAXTIME - i) + "秒");
					}
					mHandler.postDelayed(mTimerTask, 1000);
				}

			}

		}

	};
	/**
	 * The temporary .wav that is actually recorded, created by initializeAudio. It is null when
	 * there is no clip, and its path plus ".mp3" names the converted file.
	 */
	private File amrFile;

	/**
	 * True from press to release. The prompt-sound callback checks it so that a quick release
	 * never starts the recorder.
	 */
	private boolean isRecording = false;
	private String fileName;
	/**
	 * Set by mTimerTask at 60 s. It makes the next touch event stop the recorder instead of being
	 * handled as a normal press or release.
	 */
	private boolean IS_OVERTIME = false;
	private MediaPlayer player;
	private File mp3File;

	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {

		// Press and release times give the held duration. startY records where the press began.
		long startVoiceT = 0, endVoiceT = 0;
		int startY = 0;
		byte state = RECORDER_STATE_RECARDING;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// After overtime, touch events stop the recorder instead of being handled as press or
			// release. The release converts the recording and clears IS_OVERTIME, so the next press
			// records again (each press sets state back to recording). The delete branch needs the
			// cancel state, which nothing shown ever sets.
			if (IS_OVERTIME) {
				mvTimeMess.setVisibility(View.INVISIBLE);
				stopRecorder();
				mRecorder.setBackgroundResource(R.drawable.shape_an);
				mRecorder.setText("按住  说话");
				mRecardStatus.setVisibility(View.VISIBLE);
				if (state == RECORDER_STATE_CANALE || state == TWEET_PUBING) {
					deleteVoiceFile();
					amrFile=null;
					if (state == RECORDER_STATE_CANALE)
						IS_OVERTIME = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 发布语音
					if (state != TWEET_PUBING)
						state = TWEET_PUBING;
					IS_OVERTIME = false;
					// After overtime, the release publishes what was captured up to the cap by
					// converting the .wav to .mp3.
					new ConvertCodeTask().execute(amrFile.getAbsolutePath());
				}
			} else {
				mRecardStatus.setVisibility(View.VISIBLE);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isRecording = true;
					// Recording does not start here. It starts in the prompt sound's completion
					// callback if the button is still held, so the beep is not captured. fileName
					// is assigned below, before that callback can run.
					savePath = getRecorderPath();
					MediaPlayer md = MediaPlayer.create(NoteAddActivity.this,
							R.raw.notificationsound);
					md.start();
					// 提示音播放完毕后开始录音
					md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							if (isRecording)
								startRecorder(fileName);
						}
					});

					IS_OVERTIME = false;
					state = RECORDER_STATE_RECARDING;
					mRecorder.setBackgroundResource(R.drawable.shape_an);
					mRecorder.setText("松开  结束");
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					fileName = new StringBuilder()
							.append(application.getLoginInfo().getId())
							.append("_").append(timeStamp).append(".amr")
							.toString();
					startY = (int) event.getY();
					// Start time for the duration check on release.
					startVoiceT = System.currentTimeMillis();
					mRecardStatusShow.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					isRecording = false;
					mRecorder.setBackgroundResource(R.drawable.shape_btn);
					mRecorder.setText("按住  说话");
					endVoiceT = System.currentTimeMillis();
					long voiceT = (endVoiceT - startVoiceT);
					stopRecorder();
					// A press held under 1000 ms counts as too short. Its file is discarded and
					// the hint is shown for 1 s. deleteVoiceFile removes savePath + fileName, and
					// that name is not the temp file in amrFile. A press let go before the prompt
					// sound ended recorded nothing (amrFile is null).
					if (voiceT < 1000 || state == RECORDER_STATE_CANALE || amrFile == null) {
						deleteVoiceFile();
						amrFile=null;
						if (voiceT < 1000) {
							showRecarderStatus(RECORDER_STATE_SHORT);
						}

						if (state == RECORDER_STATE_CANALE)
							mvTimeMess.setVisibility(View.INVISIBLE);
					} else {

						// The conversion runs in the background, and showMedia then shows the
						// playback bubble.
						new ConvertCodeTask().execute(amrFile.getAbsolutePath());
					}
					break;
				default:
					break;
				}
			}

			// Returning false does not consume the event, so the Button's own touch handling still
			// runs.
			return false;
		}

	};

	/**
	 * The SHORT case hides the recording frame and shows the too-short hint, then restores both
	 * after 1 s through mHandler.
	 */
	private void showRecarderStatus(byte stateType) {
		switch (stateType) {
		case RECORDER_STATE_RECARDING:
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);

			break;
		case RECORDER_STATE_SHORT:
			mvFrame.setVisibility(View.GONE);
			mRecardStatusShow.setVisibility(View.VISIBLE);
			mvTooShort.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecardStatusShow.setVisibility(View.GONE);
					mvTooShort.setVisibility(View.GONE);
					mvFrame.setVisibility(View.VISIBLE);
				}
			}, 1000);
			break;
		case RECORDER_STATE_CANALE:
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;

		}
	}

	/**
	 * Only starts when savePath is set. initializeAudio must create the file and prepare the
	 * recorder before start. The seconds counter is reset, the first amplitude poll runs after 300
	 * ms and the first timer tick after 1 s.
	 */
	private void startRecorder(String name) {
		if (!StringUtils.isEmpty(savePath)) {
			initializeAudio();
			extRecorder.start();
			i = 0;
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			mHandler.postDelayed(mTimerTask, 1000);
		}
	}

	/**
	 * Removing both callbacks stops their self-reposting. The recorder is stopped and released
	 * only if one was ever created. The volume icon goes back to its lowest level.
	 */
	private void stopRecorder() {
		mRecardStatusShow.setVisibility(View.GONE);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mTimerTask);
		if (extRecorder != null) {

			extRecorder.stop();
			extRecorder.release();

		}
		mvVolume.setImageResource(R.drawable.tweet_amp1);
	}

	/**
	 * Deletes savePath + fileName, the .amr name built on press.
	 */
	private void deleteVoiceFile() {
		// 删除源文件
		File newPath = new File(savePath + fileName);
		newPath.delete();
	}

	/**
	 * 更新当前分贝值
	 * 
	 * @param signalEMA
	 *            分贝
	 */
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int, and each pair of values picks one image. For
		// example, 4.7 becomes 4, which picks tweet_amp3. Anything outside 0 to 11 falls to
		// tweet_amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			mvVolume.setImageResource(R.drawable.tweet_amp1);
			break;
		case 2:
		case 3:
			mvVolume.setImageResource(R.drawable.tweet_amp2);
			break;
		case 4:
		case 5:
			mvVolume.setImageResource(R.drawable.tweet_amp3);
			break;
		case 6:
		case 7:
			mvVolume.setImageResource(R.drawable.tweet_amp4);
			break;
		case 8:
		case 9:
			mvVolume.setImageResource(R.drawable.tweet_amp5);
			break;
		case 10:
		case 11:
			mvVolume.setImageResource(R.drawable.tweet_amp6);
			break;
		default:
			mvVolume.setImageResource(R.drawable.tweet_amp7);
			break;
		}
	}

	private String getRecorderPath() {
		return NoteFileHelper.getRecordPath(this);
	}

	/**
	 * doInBackground runs Tran.testConvert off the UI thread, from the given path to that path
	 * plus ".mp3", and returns the .mp3 path. onPostExecute runs on the UI thread and calls
	 * showMedia, which rebuilds the same path from amrFile.
	 */
	class ConvertCodeTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			Tran tran = new Tran();
			tran.testConvert(params[0], params[0] + ".mp3");
			return params[0] + ".mp3";
		}

		@Override
		protected void onPostExecute(String file) {
			super.onPostExecute(file);
			showMedia();
		}
	}

	private String strTempFile = "recaudio_";

	/**
	 * Swaps the record button for a playback bubble on the converted .mp3. A tap toggles play and
	 * pause along with the animation. A long press asks for confirmation, then deletes both files
	 * and clears amrFile, so addNote attaches no audio and the record button returns.
	 */
	private void showMedia() {
		mRecorder.setVisibility(View.GONE);
		audioLayout.setVisibility(View.VISIBLE);
		player = new MediaPlayer();

		try {

			player.setDataSource(amrFile.getAbsolutePath() + ".mp3");
			mp3File = new File(amrFile.getAbsolutePath() + ".mp3");
			try {
				// A failed prepare is only printed; the bubble is still shown.
				player.prepare();

			} catch (Exception e) {
				e.printStackTrace();
			}

			audio.setVisibility(View.VISIBLE);
			// The bubble's drawable is an AnimationDrawable that loops while playing and rests on
			// frame 0.
			final AnimationDrawable anima = (AnimationDrawable) audio
					.getDrawable();
			anima.setOneShot(false);
			anima.stop();
			anima.selectDrawable(0);

			audioLayout.setVisibility(View.VISIBLE);
			audioLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (player.isPlaying()) {
						player.pause();
						anima.stop();
					} else {
						player.start();
						anima.start();
					}
				}
			});

			audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NoteAddActivity.this);
					builder.setTitle("确定删除吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									File file = new File(
											amrFile.getAbsolutePath() + ".mp3");
									file.delete();
									amrFile.delete();
									amrFile = null;

									mRecorder.setVisibility(View.VISIBLE);
									audioLayout.setVisibility(View.GONE);
								
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
					return true;
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Bubble width is the clip's whole seconds plus 100, taken as dp. A 12-second
					// clip gives 112 dp, converted to pixels with the display density.
					int duration = mp.getDuration() / 1000;
					int p = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, duration + 100,
							getResources().getDisplayMetrics());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(p, LinearLayout.LayoutParams.MATCH_PARENT);
					audioLayout.setLayoutParams(params);

				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the end of playback the player is reset and prepared again on the same
					// file, so the next tap plays from the start.
					try {
						mp.stop();
						mp.reset();
						mp.setDataSource(amrFile.getAbsolutePath() + ".mp3");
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

	/**
	 * Creates recaudio_<random>.wav in the recording folder and points a new ExtAudioRecorder at
	 * it. setOutputFile and prepare must come before start. If the file cannot be created, amrFile
	 * keeps its earlier value.
	 */
	private void initializeAudio() {

		try {
			amrFile = File
					.createTempFile(strTempFile, ".wav",
							new File(getRecorderPath()));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		extRecorder = ExtAudioRecorder
				.getInstanse(false);
		extRecorder.setOutputFile(amrFile.getAbsolutePath());
		extRecorder.prepare();
	}

	/**
	 * Frees the player and the recorder when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
		if (extRecorder != null) {

			extRecorder.release();
			extRecorder = null;

		}
	}

	/**
	 * Opens the member chooser with the current visibility mask. The chosen mask comes back in
	 * onActivityResult under REQUEST_CHOOSE_VISBLE_MEMBER.
	 */
	public void chooseVisbleMember(View view) {
        UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER ,visible_flag,true);
	}

	/**
	 * The owner chooser result comes back under REQUEST_CHOOSE_OWNER_MEMBER.
	 */
	public void chooseOwnerMember(View view) {
        UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_OWNER_MEMBER);
	}
	
	/**
	 * Keeps the text and the joined photo paths across recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", noteAddContent.getText().toString());
		outState.putSerializable("photos", StringUtils.getFilePaths(mFileList));;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String content = savedInstanceState.getString("content");
		noteAddContent.setText(content);
		
		String photos = savedInstanceState.getString("photos");
		mFileList  = StringUtils.getFileList(photos);
		refreshImageViews(null);
		
	}
}
