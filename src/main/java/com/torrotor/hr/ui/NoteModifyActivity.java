/*
 * Edits an existing diary entry passed in the launching intent. initData fills the text, date,
 * visibility and owner flags, image row and voice memo from that Diary. Gallery or camera images
 * are turned into thumbnail files on worker threads, sent back through a handler, and appended to
 * mFileList by refreshImageViews. A press-and-hold button records a WAV temp file into amrFile,
 * and ConvertCodeTask turns it into an ".mp3" copy for playback. addNote reloads the stored diary
 * on a worker thread, applies the screen's fields, saves it locally, and returns it as the
 * activity result.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.ExtAudioRecorder;
import com.torrotor.hr.utils.FileUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 修改记事
 * 
 */
public class NoteModifyActivity extends BaseActivity {
	/**
	 * Used as the log tag in the audio download callbacks.
	 */
	protected static final String TAG = null;
	/**
	 * 时间
	 */
	@ViewInject(R.id.create_time_textView)
	private TextView timeTextView;
	/**
	 * 照片
	 */
	@ViewInject(R.id.note_add_photo)
	private ImageView noteImageView;

	/**
	 * Row of image thumbnails; refreshImageViews empties and rebuilds it on every change.
	 */
	@ViewInject(R.id.note_imageViews_linear)
	private LinearLayout noteImageViewsLinearLayout;

	/**
	 * Add-photo button; refreshImageViews adds it back as the last child each time it rebuilds the
	 * row.
	 */
	@ViewInject(R.id.note_add_photo_btn)
	private ImageView noteAddPhotoImageView;

	/**
	 * showMedia casts this view's drawable to AnimationDrawable, so the layout must give it an
	 * animation drawable.
	 */
	@ViewInject(R.id.tweet_audio_controller)
	private ImageView audio;
	
	/**
	 * 可见范围标识
	 */
	private int visible_flag;
	
	/**
	 * 负责人标识
	 */
	private int owner_flag;
	@ViewInject(R.id.activity_title_textView)
	private TextView titleTextView;

	@ViewInject(R.id.main_note_ok)
	private ImageView main_note_ok;

	/** 日记内容 */
	@ViewInject(R.id.note_add_content)
	private EditText noteAddContent;

	/** 启动本页面的Intent */
	private Intent intent;
	/** 照片 */
	private String theLarge;
	/**
	 * Path of the "thumb_" file in the notes folder for the last picked image; the worker thread
	 * in onActivityResult sets it.
	 */
	private String theThumbnail;
	/** 显示选择范围 */
	@ViewInject(R.id.visible_flag_textView)
	private TextView visible_flag_textView;

	private InputMethodManager imm;
	private DisplayMetrics dm;
	/**
	 * Holds two kinds of entries: File objects for images added on this screen, and entries from
	 * StringUtils.getImageList for images already in the diary. refreshImageViews branches on
	 * instanceof File, and getFileIds turns the list back into the img_ids string.
	 */
	private List<Object> mFileList;
	/**
	 * The diary being edited; addNote replaces it with the database copy when one exists.
	 */
	private Diary mDiary;
	/**
	 * Last thumbnail file produced in onActivityResult; it is handed to the UI thread in a
	 * Message.
	 */
	private File imgFile;
	/**
	 * Loads thumbnails of already uploaded images from their URLs.
	 */
	private BitmapUtils mBitmapUtils;

	/**
	 * The photo button hides the keyboard before the chooser dialog opens. The time row opens a
	 * picker that writes into timeTextView, whose placeholder text "时间" addNote treats as "no date
	 * chosen".
	 */
	@OnClick({ R.id.note_add_photo_btn, R.id.create_time_linear })
	public void onClick(View view) {
		/**
		 * 插入照片
		 */
		if (view.getId() == R.id.note_add_photo_btn) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// The order matters: imageChooseItem treats index 0 as the gallery and index 1 as the
			// camera.
			CharSequence[] items = { "选择相册", "拍照" };
			imageChooseItem(items);
		} else if (view.getId() == R.id.create_time_linear) {
			dialogHelper.showDateTimePicker(timeTextView, "时间");
		}
	}

	/**
	 * Empty content only shows a toast. Otherwise the save runs on a worker thread, and the
	 * handler below finishes the screen on the UI thread; only what == 1 closes the progress
	 * dialog and sets the result.
	 */
	@OnClick(R.id.main_note_ok)
	public void addNote(View view) {
		if (StringUtils.isEmpty(noteAddContent.getText().toString())) {
			UIHelper.toastMsg(NoteModifyActivity.this, "请输入日记内容");
		} else {
			// 启动进度条并显示请稍后
			showPd();
			// Created on the UI thread inside a click handler, so handleMessage runs on that
			// thread and can touch views and call finish.
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						// 关闭进度条
						cancelPd();
						UIHelper.toastMsg(NoteModifyActivity.this, "修改成功");
						// The saved diary goes back in the same intent that started this screen,
						// under the key "diary", with RESULT_FOR_UPDATE_NOTE.
						intent.putExtra("diary", (Diary) msg.obj);
						setResult(UIHelper.RESULT_FOR_UPDATE_NOTE, intent);
						finish();
					}
				};
			};

			// 启动线程来执行任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					NoteDBImple notedbImpl=application.getmNoteDBDbImple();
					// Reloading by id means stored fields not edited here come from the database.
					// If no row is found, the copy from the intent is used instead.
					Diary databaseData=notedbImpl.searchDiary(mDiary.getId());
					if (databaseData!=null) {
						mDiary=databaseData;
					}
					// Marks the row as modified and stamps both update and add time with the
					// current time.
					mDiary.setClient_status(Diary.CLIENT_STATUS_MODIFY);
					mDiary.setClient_update_time(StringUtils
							.currentTime());
					mDiary.setAdd_time(StringUtils.currentTime());
					mDiary.setContent(noteAddContent.getText()
							.toString());
					// If the date text is still the placeholder "时间", today's date is stored
					// instead.
					mDiary.setDiary_date("时间"
							.equals(timeTextView.getText().toString()) ? StringUtils
							.currentDate() : timeTextView.getText()
							.toString());
					mDiary.setOwner_flag(owner_flag);
					mDiary.setVisible_flag(visible_flag);
					// Rebuilt from the current list, so images added or long-press deleted on this
					// screen are reflected in img_ids.
					mDiary.setImg_ids(StringUtils.getFileIds(mFileList));
					/**
					 * 获得伪路径
					 */
					if (amrFile!=null){
					// Only a new recording made on this screen sets this; amrFile is null
					// otherwise, for example after its memo was deleted, and the stored audio_id
					// is kept. The value is the local mp3 path, which initData later recognises
					// because it names an existing file.
					mDiary.setAudio_id(amrFile.getAbsolutePath()+".mp3");
					}
					Message msg = new Message();
					boolean saved = notedbImpl.updateNote(mDiary);
					// 1 means the update succeeded; the handler acts only on 1.
					msg.what = saved ? 1 : 0;
					msg.obj = mDiary;
					handler.sendMessage(msg);

				}
			}).start();
		}

	}

	private String[] images;  
	
	/**
	 * 初始化上下文对象
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before ViewUtils.inject so the annotated views can be found.
		// mHandler must exist before any recording starts its timers. initData runs after
		// injection because it writes into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_add);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mFileList = new ArrayList<Object>();
		intent = getIntent();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHandler = new Handler();
		mBitmapUtils = new BitmapUtils(this);
		ViewUtils.inject(this);
		titleTextView.setText("修改记事");
		intent = getIntent();
		// The diary must arrive as a Serializable extra named "diary"; initData dereferences it
		// without a null check.
		mDiary = (Diary) intent.getSerializableExtra("diary");
		Log.d("modify","mDiary is "+ mDiary);
		initData(mDiary);
		mRecorder.setOnTouchListener(recorderTouchListener);
	}

	/**
	 * Fills the screen from a diary. It is used on create and again after restore. Image entries
	 * come from img_ids. The audio_id decides the memo area: "0" shows the record button, any
	 * other value is played from a local file or downloaded first, and null hides the playback
	 * bubble.
	 */
	private void initData(Diary note) {
		noteAddContent.setText(note.getContent());
		timeTextView.setText(note.getDiary_date());

		mFileList = StringUtils.getImageList(mDiary.getImg_ids(), mDiary);
		noteAddContent.setText(mDiary.getContent());
		timeTextView.setText(mDiary.getDiary_date());
		String files = mDiary.getImg_ids();
		owner_flag = mDiary.getOwner_flag();
		visible_flag = mDiary.getVisible_flag();
		// Turns the visibility flag into the member names shown in the label.
		visible_flag_textView.setText(application
				.getNamesByFlag(visible_flag));
		mFileList = StringUtils.getImageList(files, mDiary);
		if (!StringUtils.isEmpty(files)) {
		     // The raw id array as loaded; it stays null when the diary has no images. The image
		     // detail screen is given the current list instead.
		     images = files.split(",");  
		}
		// Three cases: null, the string "0", or an id or local path.
		if (mDiary.getAudio_id()!=null){
			if (mDiary.getAudio_id().equals("0")){
				mRecorder.setVisibility(View.VISIBLE);
				audioLayout.setVisibility(View.GONE);
			}else {
			// Remote memo URL, for example audio_id 42 and family 7 give GET_IMG + "42_7.mp3".
			String url=ApiClient.GET_IMG+mDiary.getAudio_id()+"_"+mDiary.getFamily_id()+".mp3";
			Log.d("audio","getaudio id == null?"+url);
			// The cache file is named by the MD5 of the URL plus ".mp3", so the same memo always
			// maps to the same file and is downloaded only once.
			File file=new File(NoteFileHelper.getRecordPath(this),MD5.MD5Encode(url)+".mp3");
			// A memo not uploaded yet has its local file's path as audio_id.
			if (new File(mDiary.getAudio_id()).isFile()){
				file=new File(mDiary.getAudio_id());
			}
			if (file.exists()){
				showMedia(file);
			}else{
														
			// Downloads into the record folder and plays the result on success. On failure it only
			// logs, so no player is created.
			ApiClient.downloadFile(this, url,NoteFileHelper.getRecordPath(this) , new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> response) {
					Log.d(TAG, "onsuccess"+String.valueOf(response.result));	
					showMedia(response.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					Log.d(TAG, "on failure ");
					}
				});
			
			}
			}
			
		}else{
			// With no audio_id, only the bubble is hidden; the record button keeps its layout
			// visibility.
			audioLayout.setVisibility(View.GONE);
			audio.setVisibility(View.VISIBLE);
		}

		// Passing null rebuilds the thumbnails from mFileList without adding an image.
		refreshImageViews(null);
		
		

	}

	/**
	 * 选择插入图片的方式
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Both gallery variants use request code 0: below API 19 a GET_CONTENT chooser, otherwise
		// ACTION_PICK on external images. The camera uses request code 1. onActivityResult tells
		// the two sources apart by these codes.
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("插入图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式,
						// 在items数组里面定义了两种方式,拍照的下标为1所以就调用拍照方法
						if (item == 0) {
							if (Build.VERSION.SDK_INT < 19) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(Intent.createChooser(
										intent, "选择图片"), 0);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(Intent.createChooser(
										intent, "选择图片"), 0);
							}
						} else if (item == 1) {
							// The camera returns no path, so the target file is named here as
							// "osc_" plus a yyyyMMddHHmmss timestamp plus ".jpg", and its path is
							// kept in theLarge for onActivityResult.
							String savePath = NoteFileHelper.getFilePath(NoteModifyActivity.this);
							String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
							String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// Joined as plain strings, so this matches the File out above only
							// when getFilePath ends with a separator.
							theLarge = savePath + fileName;// 该照片的绝对路径
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 选择照片
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent intent) {
		// Member pickers update owner_flag or visible_flag only on RESULT_OK; only the visibility
		// flag has a label to refresh. The image worker thread below starts for every request
		// code, but only codes 0 and 1 can produce a bitmap and a message.
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == UIHelper.REQUEST_CHOOSE_OWNER_MEMBER) {
		if (resultCode == RESULT_OK)
				owner_flag = intent.getIntExtra("flag", 0);		
		} else if (requestCode == UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER) {
		if (resultCode == RESULT_OK){
				visible_flag = intent.getIntExtra("flag", 0);
				visible_flag_textView.setText(application.getNamesByFlag(visible_flag));
		}	
		}
		
		// Runs on the UI thread and adds an image only when a non-null File arrives with what ==
		// 1.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null)
					refreshImageViews((File) msg.obj);
			};
		};
		new Thread() {
			private String selectedImagePath;
			public void run() {
				boolean isSelectThumbnail = true;
				Bitmap bitmap = null;
				/** 选择图片 */
				if (requestCode == 0) {
					if (intent == null)
						return;
					Uri selectedImageUri = intent.getData();
					if (selectedImageUri != null) {
						selectedImagePath = ImageUtils.getImagePath(selectedImageUri, NoteModifyActivity.this);
					}
					// When no file path can be resolved the image is decoded from the Uri
					// directly and saved as a new file in the notes folder, which theLarge then
					// names (null when nothing could be read).
					if (selectedImagePath != null) {
						theLarge = selectedImagePath;
					} else {
						bitmap = ImageUtils.loadPicasaImageFromGalley(
								selectedImageUri, NoteModifyActivity.this);
						theLarge = ImageUtils.saveGalleryImage(NoteModifyActivity.this, bitmap);
					}

					// First tries the MediaStore micro thumbnail looked up by file name. The
					// 120×120 decode below is the fallback.
					if (HKApplication.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
						String imaName = FileUtils.getFileName(theLarge);
						if (imaName != null) {
							bitmap = ImageUtils.loadImgThumbnail(
									NoteModifyActivity.this, imaName,
									MediaStore.Images.Thumbnails.MICRO_KIND);
						}
					}
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
					}
				} else if (requestCode == 1) {
					/** 选择相机 */
					if (isSelectThumbnail) {
						if (!StringUtils.isEmpty(theLarge))
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 120,
									120);
					}
				}
				// The bitmap only shows that an image could be read; the thumbnail file is written
				// from theLarge, not from this bitmap.
				if (bitmap != null) {
					/** 存放照片的文件夹 */
					String savePath = NoteFileHelper.getFilePath(NoteModifyActivity.this);
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					/** 照片的原始文件名 */
					String largeFileName = FileUtils.getFileName(theLarge);
					/** 照片在保存目录下的路径 */
					String largeFilePath = savePath + largeFileName;
					//判断是否已经存在缩略图
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {
						// A picked file that is already a "thumb_" file in the notes folder is
						// reused as it is.
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						/** 缩略图的命名，目标文件夹下，以"thumb_"+ 原文件名命名 */
						String thumbFileName = "thumb_" + largeFileName;
						// For example, theLarge ".../IMG_1.jpg" gives savePath +
						// "thumb_IMG_1.jpg".
						theThumbnail = savePath + thumbFileName;
						// An existing thumbnail with that name is reused, so picking the same
						// image twice does not write it again.
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							try {
								// Writes a reduced copy of theLarge to theThumbnail.
								ImageUtils.createImageThumbnail(NoteModifyActivity.this, theLarge,
										theThumbnail, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Hands the thumbnail file to the UI-thread handler, which appends it to
					// mFileList.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imgFile;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 刷新
	 * 
	 * @param newImage
	 */
	protected void refreshImageViews(File newImage) {
		// Appends newImage when given, then rebuilds the row. The fixed noteImageView comes first,
		// then one 60 dp square per list entry in list order, and the add button comes last. Each
		// view's tag holds its list entry, so deletion removes that exact object.
		if (newImage != null)
			mFileList.add(newImage);
		/** 记得删除所有 */
		noteImageViewsLinearLayout.removeAllViews();
		noteImageViewsLinearLayout.removeView(noteAddPhotoImageView);
		noteImageViewsLinearLayout.addView(noteImageView);
		for (int i = 0; i < mFileList.size(); i++) {
			// 60 dp square with margins of 0 left and 10 dp top, right and bottom.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.Dp2Px(
					NoteModifyActivity.this, 60), DisplayUtils.Dp2Px(
					NoteModifyActivity.this, 60));
			params.setMargins(DisplayUtils.Dp2Px(NoteModifyActivity.this, 0),
					DisplayUtils.Dp2Px(NoteModifyActivity.this, 10), DisplayUtils
							.Dp2Px(NoteModifyActivity.this, 10), DisplayUtils
							.Dp2Px(NoteModifyActivity.this, 10));
			final ImageView view = new ImageView(this);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setTag(mFileList.get(i));
			if (mFileList.get(i) instanceof File) {
				// Local files are decoded to a 60 dp thumbnail on the UI thread.
				view.setImageBitmap(ImageUtils.loadImgThumbnail((((File) mFileList.get(i)).getAbsolutePath()),
								DisplayUtils.Dp2Px(NoteModifyActivity.this, 60), DisplayUtils.Dp2Px(NoteModifyActivity.this, 60)));
			} else {

				// Stored entries load by URL, for example entry "15" with family 3 gives GET_IMG +
				// "15_3.jpg".
				mBitmapUtils.display(view, ApiClient.GET_IMG+mFileList.get(i).toString()+"_"+mDiary.getFamily_id()+".jpg");
			}
			DisplayUtils.Dp2Px(NoteModifyActivity.this, 80);
			// The index is captured per view, so the detail screen opens at the tapped position in
			// the current image list.
			int position=i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids come from the current list, so they line up with position even after
					// images were added or removed.
					UIHelper.toImageDetail(NoteModifyActivity.this, mDiary,StringUtils.getFileIds(mFileList).split(","),position);
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NoteModifyActivity.this);
					builder.setTitle("你确定要删除该图片吗");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// remove(Object) drops the first entry equal to the tag, then
									// the row is rebuilt so positions stay consecutive.
									Object obj = view.getTag();
									mFileList.remove(obj);
									refreshImageViews(null);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					return true;
				}
			});

			noteImageViewsLinearLayout.addView(view);
		}
		noteImageViewsLinearLayout.addView(noteAddPhotoImageView);
	}

	/* ------------------------------------语音控制的代码------------------------------------ */
	/* 主要控制语音的录制 */
	/* --------------------------------------------------------------------------------------- */

	@ViewInject(R.id.tweet_pub_voice_rcd_hint_rcding)
	private FrameLayout mvFrame;
	/**
	 * Playback bubble; it and the record button are shown alternately.
	 */
	@ViewInject(R.id.tweet_audio_layout)
	private LinearLayout audioLayout;
	@ViewInject(R.id.tweet_pub_voice_rcd_hint_anim_area)
	private RelativeLayout mvAnimArea;

	@ViewInject(R.id.tweet_pub_voice_rcd_hint_cancel_area)
	private RelativeLayout mvCancelArea;

	@ViewInject(R.id.tweet_pub_voice_rcd_hint_anim)
	private ImageView mvVolume;

	@ViewInject(R.id.tweet_pub_voice_rcd_hint_tooshort)
	private LinearLayout mvTooShort;

	@ViewInject(R.id.tweet_pub_record_status)
	private LinearLayout mRecardStatus;

	@ViewInject(R.id.tweet_pub_record_status_show)
	private LinearLayout mRecardStatusShow;

	@ViewInject(R.id.tweet_pub_record_status_time_mes)
	private TextView mvTimeMess;

	@ViewInject(R.id.take_audio_btn)
	private Button mRecorder;

	/**
	 * UI-thread handler created in onCreate; it runs the amplitude poll and the seconds timer.
	 */
	private Handler mHandler;

	/**
	 * Every 300 ms reads the recorder's peak amplitude and updates the volume icon. It reschedules
	 * itself while extRecorder is set, and stopRecorder removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			if (extRecorder != null) {
				double amp = extRecorder.getMaxAmplitude();
				updateDisplay(amp);
				mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			}
		}
	};

	/** The seconds counter of mTimerTask; startRecorder sets it back to 0 for each recording. */
	private int i = 0;
	/**
	 * Runs once a second while isRecording. Because startRecorder sets i to 0, the first run makes
	 * i 1. At 50 it vibrates. From 50 to 59 it shows the seconds left, for example i = 55 shows 5.
	 * At 60 it sets IS_OVERTIME and stops rescheduling.
	 */
	private Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				i++;
				// The recorder keeps running after this; the next touch sees IS_OVERTIME and stops
				// it.
				if ((i) == (RECORDER_TIME_MAXTIME)) {
					IS_OVERTIME = true;
					i = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					if (i >= (RECORDER_TIME_MAXTIME - 10)) {
						if (i == (RECORDER_TIME_MAXTIME - 10)) {
							Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							mVibrator.vibrate(300);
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
	 * Poll period in milliseconds; the limits below are in seconds (minimum 1, maximum 60).
	 */
	private static final int POLL_INTERVAL = 300;

	private static final int RECORDER_TIME_MINTIME = 1;
	private static final int RECORDER_TIME_MAXTIME = 60;

	/**
	 * Codes shared by the touch listener's state and by showRecarderStatus.
	 */
	private static final byte RECORDER_STATE_RECARDING = 0;
	private static final byte RECORDER_STATE_SHORT = 1;
	private static final byte TWEET_PUBING = 2;

	private static final byte RECORDER_STATE_CANALE = 3;
	/**
	 * True from press to release; the prompt-sound callback and the timer both check it, so a
	 * quick release prevents recording.
	 */
	private boolean isRecording = false;
	private boolean IS_OVERTIME = false;

	/**
	 * Its fields belong to this listener instance, so state and timing carry over between one
	 * touch event and the next.
	 */
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		long startVoiceT = 0, endVoiceT = 0;
		int startY = 0;
		byte state = RECORDER_STATE_RECARDING;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// After overtime, touches stop the recorder and reset the button instead of starting a
			// new recording; the release converts the recording and clears IS_OVERTIME, so the next
			// press records again (each press sets state back to recording).
			if (IS_OVERTIME) {
				mvTimeMess.setVisibility(View.INVISIBLE);
				stopRecorder();
				mRecorder.setBackgroundResource(R.drawable.shape_an);
				mRecorder.setText("按住  说话");
				mRecardStatus.setVisibility(View.VISIBLE);
				if ((state == RECORDER_STATE_CANALE)
						|| (state == TWEET_PUBING)) {
					deleteVoiceFile();
					amrFile = null;
					if (state == RECORDER_STATE_CANALE) {
						IS_OVERTIME = false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (state != TWEET_PUBING) {
						state = TWEET_PUBING;
					}
					IS_OVERTIME = false;
					// Converts the overtime recording just as a normal release does.
					new ConvertCodeTask().execute(new String[]{amrFile.getAbsolutePath()});
				}
			} else {
				mRecardStatus.setVisibility(View.VISIBLE);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isRecording=true;
					// Recording starts only after the prompt sound finishes, if the button is still
					// held; fileName is assigned below, before that callback runs.
					savePath = getRecorderPath();
					// Plays a prompt sound; recording begins on its completion, which is why
					// amrFile can still be null at release.
					MediaPlayer md = MediaPlayer.create(NoteModifyActivity.this, R.raw.notificationsound);   
								md.start();
								md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					            	//提示音播放完毕后执行的操作 
					            	public void onCompletion(MediaPlayer mp) {
					            		//开始录音 
					            		if (isRecording)
					            			startRecorder(fileName);
					            	} 
								});
				
					IS_OVERTIME = false;
					state = RECORDER_STATE_RECARDING;
					mRecorder.setBackgroundResource(R.drawable.shape_btn);
					mRecorder.setText("松开  结束");
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date curDate = new Date();
					String timeStamp = simpleDateFormat.format(curDate);
					// Name used by deleteVoiceFile, for example login id 12 gives "12_" plus a
					// yyyyMMddHHmmss timestamp plus ".amr". The audio itself is written to the
					// temp file amrFile.
					fileName = application.getLoginInfo().getId() + "_"
							+ timeStamp + ".amr";
					startY = (int) event.getY();
					startVoiceT = System.currentTimeMillis();
					mRecardStatusShow.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					 isRecording=false;
					mRecorder.setBackgroundResource(R.drawable.shape_btn);
					mRecorder.setText("按住  说话");
					endVoiceT = System.currentTimeMillis();
					// Measured from the press, so the prompt sound counts toward the one-second
					// minimum.
					long voiceT = endVoiceT - startVoiceT;
					stopRecorder();
					if ((voiceT >= RECORDER_TIME_MINTIME * 1000)
							&& (state != RECORDER_STATE_CANALE) && (amrFile != null)) {
						// amrFile is set only once startRecorder has run; a release before the
						// prompt sound ends leaves it null, and nothing was recorded.
						new ConvertCodeTask().execute(new String[]{amrFile.getAbsolutePath()});
						
					} else {
						deleteVoiceFile();
						amrFile = null;
						// Shows the too-short hint, which hides itself after one second.
						if (voiceT < RECORDER_TIME_MINTIME * 1000) {
							showRecarderStatus(RECORDER_STATE_SHORT);
						}
						if (state == RECORDER_STATE_CANALE) {
							mvTimeMess.setVisibility(View.INVISIBLE);
						}

					}
					break;
				}
			}
			// Returning false leaves the button's own touch handling in place.
			return false;
		}

	};

	/**
	 * The SHORT case shows the too-short hint and restores the frame after 1000 ms. The other
	 * cases swap the volume and cancel areas.
	 */
	private void showRecarderStatus(byte type) {
		switch (type) {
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
		case TWEET_PUBING:
			break;
		}
	}

	/**
	 * Does nothing when savePath is empty. Otherwise it creates the temp file and recorder, resets
	 * the seconds counter, and schedules the poll and the timer.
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
	 * Cancels both periodic tasks before stopping, so no poll reads a released recorder.
	 * extRecorder keeps its reference after release.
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
	 * Path built by plain concatenation, so savePath must end with a separator to match the file.
	 */
	private void deleteVoiceFile() {
		File newPath = new File(savePath + fileName);
		newPath.delete();
	}

	/**
	 * The amplitude is cast to int and two values share each icon: 0–1 amp1 up to 10–11 amp6, and
	 * anything else amp7. For example, 7.8 becomes 7 and shows amp4.
	 */
	private void updateDisplay(double signalEMA) {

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

	/* ------------------------------------声音录制处理的代码------------------------------------ */
	/* 主要控制语音的执行完成 */
	/* --------------------------------------------------------------------------------------- */

	private ExtAudioRecorder extRecorder;
	/** 声音文件保存的路径 */
	private String savePath;
	/** 录音文件 */
	private File amrFile;
	/**
	 * Converted copy of the new recording; showMedia() sets it.
	 */
	private File mp3File;
	/** 声音文件的名称 */
	private String fileName;
	/** 生成的临时文件的名称 */
	private String strTempFile = "recaudio_";

	/**
	 * 获取声音文件保存的路径
	 * 
	 * @return
	 */
	private String getRecorderPath() {
		return NoteFileHelper.getRecordPath(this);
	}

	/**
	 * Current memo player; both showMedia variants replace it and onDestroy releases it.
	 */
	private MediaPlayer player;
	
	
	/**
	 * Plays amrFile + ".mp3", the file ConvertCodeTask wrote, and swaps the record button for the
	 * bubble. A tap toggles play and pause with the animation. A long press can delete the memo.
	 */
	private void showMedia() {
		mRecorder.setVisibility(View.GONE);
		audioLayout.setVisibility(View.VISIBLE);
		player = new MediaPlayer();
		try {
			player.setDataSource(amrFile.getAbsolutePath()+".mp3");
			mp3File=new File(amrFile.getAbsolutePath()+".mp3");
			try {
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audio.setVisibility(View.VISIBLE);
			final AnimationDrawable anima = (AnimationDrawable) audio.getDrawable();
			anima.setOneShot(false);
			anima.stop();
			anima.selectDrawable(0);
			audioLayout.setVisibility(View.VISIBLE);
			audioLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
				public boolean onLongClick(View v) {
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							NoteModifyActivity.this);
					builder.setTitle("确定删除吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes both the WAV and the mp3. Setting amrFile to null
									// means addNote will not set a new audio_id.
									File file = new File(amrFile.getAbsolutePath()+".mp3");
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
								@Override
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
					int time = mp.getDuration();
					time = time/1000;
					// Bubble width is duration in seconds plus 100 dp, for example 15 s gives 115
					// dp.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, time + 100,getResources().getDisplayMetrics());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					audioLayout.setLayoutParams(layoutParams);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
						try {

							mp.stop();
							mp.reset();
							// After finishing, the player is reset and prepared on the same file
							// again so the next tap replays it from the start.
							mp.setDataSource(amrFile.getAbsolutePath()+".mp3");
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

	/* --------------------------------------------------------------------------------------- */

	/**
	 * 启动进行录音
	 */
	private void initializeAudio() {
		// Creates a fresh "recaudio_"-prefixed .wav temp file in the record folder, points a new
		// recorder at it and prepares it; startRecorder then calls start.
		try {
			amrFile = File.createTempFile(strTempFile, ".wav", new File(getRecorderPath()));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		extRecorder = ExtAudioRecorder.getInstanse(false);
		extRecorder.setOutputFile(amrFile.getAbsolutePath());
		extRecorder.prepare();
	}

	/**
	 * Releases the player and recorder so they are not held after the screen closes.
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
	 * 选择可见范围
	 * 
	 * @param view
	 */
	public void chooseVisbleMember(View view) {
		// The picker starts from the flag stored in mDiary; its result arrives in onActivityResult
		// under REQUEST_CHOOSE_VISBLE_MEMBER.
		UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER, mDiary.getVisible_flag(), true);
	}

	/**
	 * 选择负责人
	 * 
	 * @param view
	 */
	public void chooseOwnerMember(View view) {
		UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_OWNER_MEMBER, mDiary.getOwner_flag(), true);
	}
	
	/**
	 * Plays an existing memo file from initData. It uses the same toggle, width and replay logic
	 * as showMedia(), but has no long-press delete.
	 */
	private void showMedia(File file) {
		mRecorder.setVisibility(View.GONE);
		audioLayout.setVisibility(View.VISIBLE);
		audio.setVisibility(View.GONE);
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			try {
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audio.setVisibility(View.VISIBLE);
			final AnimationDrawable anima = (AnimationDrawable) audio.getDrawable();
			anima.setOneShot(false);
			anima.stop();
			anima.selectDrawable(0);
			audioLayout.setVisibility(View.VISIBLE);
			audioLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
					int time = mp.getDuration();
					time = time/1000;
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, time + 100,getResources().getDisplayMetrics());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					audioLayout.setLayoutParams(layoutParams);
				}
			});
			// Captured so the completion listener can reload the same file for the next play.
			final String p=file.getAbsolutePath();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
						try {
                            
							mp.stop();
							mp.reset();
							mp.setDataSource(p);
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
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // The diary is saved with the screen's edits, so initData can rebuild the screen as it was
        // after the activity is recreated.
        mDiary.setContent(noteAddContent.getText().toString());
        mDiary.setDiary_date(timeTextView.getText().toString());
        mDiary.setOwner_flag(owner_flag);
        mDiary.setVisible_flag(visible_flag);
        // Stored as the id string; initData turns it back into list entries with getImageList.
        mDiary.setImg_ids(StringUtils.getFileIds(mFileList));
        outState.putSerializable("diary",mDiary);  
    }  
    /**
     * Replaces the diary with the saved one and reruns initData, which rebuilds the image row and
     * the audio area.
     */
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        mDiary = (Diary) savedInstanceState.getSerializable("diary");
        initData(mDiary);
    }  
	/**
	 * Converts a recording off the UI thread. The input is a path, and the result is that path
	 * plus ".mp3", or null if conversion threw. For example, ".../recaudio_1.wav" becomes
	 * ".../recaudio_1.wav.mp3".
	 */
	class ConvertCodeTask extends AsyncTask<String,String,String> {
		 @Override
	        protected void onPreExecute() {
	           super.onPreExecute();
	        }
		 
		 @Override
		 protected String doInBackground(String... params) {
			 String result = null;
			 try {
				 	Tran tran = new Tran();
				 	tran.testConvert(params[0], (params[0])+".mp3");
				    result = params[0]+".mp3";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		 }
		 
		 @Override
		 protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success showMedia() plays the file derived from amrFile; on null nothing changes
			// on screen.
			if (result != null) {
				showMedia();
			}
		 }
	}
}
