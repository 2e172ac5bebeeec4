/*
 * Collects the details of one household item and posts them to the server as a new record. Form
 * fields are bound by xUtils injection, and clicks go through one handler that opens date pickers,
 * member pickers, category and location popups, a photo source chooser, or speech dictation into
 * the name or brand field. Photos come back in onActivityResult and are turned into an
 * upload-sized copy on a worker thread. A main-thread Handler then shows and uploads each copy,
 * and mFileList and img_ids are kept index-aligned so every shown photo maps to its server file
 * id. Saving checks the form, builds name-value pairs that include the comma-joined ids, and
 * closes the screen once the server accepts them.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.MaterialsAdapter;
import com.torrotor.hr.adapter.ObjectLocationAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MFileBean;
import com.torrotor.hr.model.ObjectCategory;
import com.torrotor.hr.model.ObjectLocation;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.DialogHelper;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.FileUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.JsonParser;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectsAddActivity extends BaseActivity {
	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	@ViewInject(R.id.objec_finish)
	ImageButton objec_finish;
	@ViewInject(R.id.name_tv)
	EditText name_et;
	@ViewInject(R.id.check_vibrate)
	private CheckBox check_vibrate;
	@ViewInject(R.id.sound_imageView)
	private ImageView sound_imageView;
	@ViewInject(R.id.note_add_photo_btn)
	private ImageView noteAddPhotoImageView;
	@ViewInject(R.id.note_imageViews_linear)
	private LinearLayout noteImageViewsLinearLayout;
	@ViewInject(R.id.buy_date_relative)
	RelativeLayout buy_date_relative;
	@ViewInject(R.id.kongjian_location_relative)
	RelativeLayout kongjian_location_relative;
	@ViewInject(R.id.kejian_people_relative)
	RelativeLayout kejian_people_relative;
	@ViewInject(R.id.shuzhu_relative)
	RelativeLayout shuzhu_relative;
	@ViewInject(R.id.catogrey_relative)
	RelativeLayout catogrey_relative;
	@ViewInject(R.id.pinpai_relative)
	RelativeLayout pinpai_relative;
	@ViewInject(R.id.buy_price_relative)
	RelativeLayout buy_price_relative;

	@ViewInject(R.id.buy_date_tv)
	TextView buy_date_tv;
	@ViewInject(R.id.kongjian_location_tv)
	TextView kongjian_location_tv;
	@ViewInject(R.id.kejian_people_tv)
	TextView kejian_people_tv;
	@ViewInject(R.id.shuzhu_tv)
	TextView shuzhu_tv;
	@ViewInject(R.id.catogrey_tv)
	TextView catogrey_tv;
	@ViewInject(R.id.buy_price_et)
	EditText buy_price_et;
	@ViewInject(R.id.desprition_tv)
	EditText desprition_tv;
	@ViewInject(R.id.tip_date_relative)
	private RelativeLayout tip_date_relative;
	@ViewInject(R.id.tip_time_relative)
	private RelativeLayout tip_time_relative;
	@ViewInject(R.id.tip_date_tv)
	private TextView tip_date_tv;
	@ViewInject(R.id.tip_time_tv)
	private TextView tip_time_tv;
	private Dialog dialogCur;
	@ViewInject(R.id.pinpai_et)
	EditText pinpai_et;
	@ViewInject(R.id.sound_imageView2)
	private ImageView sound_imageView2;
	private InputMethodManager imm;
	/**
	 * Owner bitmask sent as owner_flag. It starts with the value set in onCreate and is replaced
	 * by the "flag" extra that the owner member picker returns.
	 */
	private int owner_flag;

	/**
	 * Photos shown in the strip, in display order. Index i here always pairs with index i in
	 * img_ids.
	 */
	private List<File> mFileList;
	/**
	 * Path of the full-size image being processed. For camera capture it is set before the camera
	 * starts, so onActivityResult knows where the photo was written.
	 */
	private String theLarge;
	private String theThumbnail;
	private File imgFile;
	/**
	 * Server file ids, parallel to mFileList. An entry is "" until the success callback in
	 * requestFile fills it.
	 */
	private List<String> img_ids = new ArrayList<String>();

	protected static final String TAG = "ObjectAdd";
	private int visible_flag;
	private DialogHelper dialogHelper;
	/**
	 * Null means categories were never requested. The first tap on the category row sets it to a
	 * non-null list.
	 */
	private List<ObjectCategory> toolsList;
	private MaterialsAdapter adpt;
	private int screenHeight;
	/**
	 * Selected category id. It starts from the "current_id" intent extra (0 when absent) and is
	 * replaced by a pick in AddPopwindow.
	 */
	int category_id_current;
	/**
	 * Set by positionPopwindow and 0 until then. It is sent only after kongjian_location_tv no
	 * longer reads "请选择".
	 */
	int position_id_current;
	/**
	 * Null until the first tap on the location row. After a successful fetch it holds the server's
	 * list.
	 */
	private List<ObjectLocation> listPosition;
	private ObjectLocationAdapter positionAdapert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectadd);
		owner_flag = 0x00FFFFFF;// 全家人
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		WindowManager wm = this.getWindowManager();

		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Kept for AddPopwindow, which sizes the category list from the screen height.
		screenHeight = wm.getDefaultDisplay().getHeight();
		dialogHelper = new DialogHelper(this, getApplicationContext(),
				screenWidth);
		mFileList = new ArrayList<File>();

		ViewUtils.inject(this); // 注入view和事件

		// These view calls come after inject because every injected field is null before it runs.
		objec_finish.setVisibility(View.VISIBLE);
		objec_finish.setImageResource(R.drawable.ic_ok);
		kejian_people_tv.setText("全体");
		shuzhu_tv.setText("全体");

		// The reminder date and time rows are visible only while the box is checked.
		// requestAddGoods reads and checks them only in that state.
		check_vibrate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							tip_date_relative.setVisibility(View.VISIBLE);
							tip_time_relative.setVisibility(View.VISIBLE);

						} else {

							tip_date_relative.setVisibility(View.GONE);
							tip_time_relative.setVisibility(View.GONE);

						}
					}
				});
		// Speech objects are created once here and reused by every recordSound call.
		initSound();
		// The category id and its label come from the launching intent. If it carries no label,
		// catogrey_tv keeps "请选择", so the check in requestAddGoods asks for a category.
		category_id_current = getIntent().getIntExtra("current_id", 0);
		if (getIntent().getStringExtra("current_text") != null)
			catogrey_tv.setText(getIntent().getStringExtra("current_text"));
	}

	/**
	 * xUtils calls this for a click on any listed id once ViewUtils.inject has bound it. Cases
	 * dispatch by view id, so an id added to the annotation needs a matching case.
	 */
	@OnClick({ R.id.return_ib, R.id.kongjian_location_relative,
			R.id.objec_finish, R.id.sound_imageView,
			R.id.catogrey_relative, R.id.sound_imageView2,
			R.id.note_add_photo_btn, R.id.buy_date_relative, R.id.shuzhu_relative,
			R.id.kejian_people_relative, R.id.tip_date_tv, R.id.tip_time_tv })
	private void returnFinish(View view) {

		switch (view.getId()) {
		case R.id.return_ib:// 返回
			finish();
			break;
		case R.id.objec_finish:// 保存网络
			requestAddGoods();
			break;
		case R.id.sound_imageView:// 语音
			  recordSound(name_et);
			break;
		case R.id.catogrey_relative:// 类别
			 // The first tap stores an empty list as a marker and fetches categories; requsetWuPin
			 // opens the popup itself when the data is ready. Later taps reuse toolsList and adpt
			 // without fetching again.
			 if (toolsList == null) {
				 toolsList = new ArrayList<ObjectCategory>();
					requsetWuPin();
				} else {
					AddPopwindow();
				}
			break;
		case R.id.sound_imageView2:// 品牌语音
			  recordSound(pinpai_et);
			break;
		case R.id.note_add_photo_btn:
			// Closes the soft keyboard before the chooser dialog opens.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			CharSequence[] items = { "选择相册", "拍照" };
			imageChooseItem(items);
			break;
		case R.id.buy_date_relative:
			// The picker opens on today's date. Time.month is zero-based, so January is passed as
			// 0.
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			int month = t.month;
			int day = t.monthDay;
			int hour = t.hour;
			dialogHelper.showDateTimePicker(buy_date_tv, "购买日期", year, month,
					day);
			break;
		case R.id.shuzhu_relative:
			chooseOwnerMember();
			break;
		case R.id.kejian_people_relative:
			chooseVisbleMember();
			break;
		case R.id.kongjian_location_relative:
			// Same load-once pattern as categories. When already loaded, an empty list shows the
			// hint instead of an empty popup; positionAdapert exists only when the list is
			// non-empty.
			if (listPosition == null) {
				listPosition = new ArrayList<ObjectLocation>();
				requsetWuPinPosation();
			} else {
				if (listPosition.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"您还没有位置，请到\u201c我\u201d中添加", Toast.LENGTH_SHORT).show();
				} else {
					positionPopwindow(kongjian_location_tv, positionAdapert,
							listPosition);
				}
			}
			break;
		case R.id.tip_date_tv:
			Time t2 = new Time();
			t2.setToNow();
			int year1 = t2.year;
			int month1 = t2.month;
			int day1 = t2.monthDay;
			int hour1 = t2.hour;
			dialogHelper.showDateTimePicker(tip_date_tv, "购买日期",
					year1, month1, day1);
			break;
		case R.id.tip_time_tv:
			// The chosen time is later split on ":" by requestAddGoods to get hours and minutes.
			dialogHelper.showRemindTimePicker(tip_time_tv);
			break;
		default:
			break;
		}

	}

	/**
	 * 新增物品
	 */
	// category_id 物品分类id, name 物品名称, band 物品品牌, owner_flag 物品归属标记,
	// visible_flag 可见性标记, position_id 位置id, price 价格, buy_date 购买时间,
	// warranty_date 提醒日期, warranty_time 提醒时间（分钟）, is_alert 是否提醒, img_ids 物品图片,
	// description 物品描述
	private void requestAddGoods() {
		// Pairs are collected in order, and nothing is posted unless every check along the way
		// passes.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The name is checked first, then the category. Each failure shows a toast and sends
		// nothing.
		if (!"".equals(name_et.getText().toString())
				&& (name_et.getText().toString() != null)) {
			if (catogrey_tv.getText().toString().equals("请选择")) {

				Toast.makeText(getApplicationContext(), "物品分类必须填写", Toast.LENGTH_SHORT)
						.show();
			} else {
				list.add(new BasicNameValuePair("name", name_et.getText()
						.toString()));
				list.add(new BasicNameValuePair("owner_flag", String
						.valueOf(owner_flag)));
				list.add(new BasicNameValuePair("visible_flag", String
						.valueOf(visible_flag)));
				list.add(new BasicNameValuePair("price", buy_price_et.getText()
						.toString()));
				// buy_date is sent only after a date has actually been picked.
				if (!"".equals(buy_date_tv.getText().toString())
						&& !"请选择".equals(buy_date_tv.getText().toString())) {
					list.add(new BasicNameValuePair("buy_date", buy_date_tv
							.getText().toString()));
				}
				// This is always true here because the check above already rejected "请选择", so
				// category_id is always sent.
				if (!catogrey_tv.getText().toString().equals("请选择")) {
					list.add(new BasicNameValuePair("category_id", String
							.valueOf(category_id_current)));
				}
				if (!kongjian_location_tv.getText().toString().equals("请选择")) {
					list.add(new BasicNameValuePair("position_id", String
							.valueOf(position_id_current)));
				}
				// img_str stays null when no image id has been collected, so the "img_ids" pair is
				// then sent with a null value. Otherwise ids are joined by commas, e.g. [12, 15]
				// becomes "12,15"; the empty id of an upload that failed or is still running is
				// left out.
				String img_str = null;
				for (int i = 0; i < img_ids.size(); i++) {
					if (StringUtils.isEmpty(img_ids.get(i))) {
						continue;
					}
					if (img_str == null) {
						img_str = img_ids.get(i);
					} else {
						img_str = img_str + "," + img_ids.get(i);
					}
				}
				// With reminders on, both the date and the time are required. Either early return
				// drops the partly built list without posting.
				if (check_vibrate.isChecked()) {
					list.add(new BasicNameValuePair("is_alert", "1"));
					if ("请选择".equals(tip_date_tv.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请设置提醒日期",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						list.add(new BasicNameValuePair("warranty_date",
								tip_date_tv.getText().toString()));
						if ("请选择".equals(tip_time_tv.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"请设置提醒时间", Toast.LENGTH_SHORT).show();
							return;
						} else {
							// Converts the shown time to minutes after midnight: "08:30" splits
							// into 8 and 30, giving 8*60+30 = 510.
							String[] strdd = tip_time_tv.getText().toString()
									.split(":");
							int numintHour = Integer.valueOf(strdd[0]);
							int numintMinutes = Integer.valueOf(strdd[1]);
							int numtotal = (numintHour * 60 + numintMinutes);
							list.add(new BasicNameValuePair("warranty_time",
									String.valueOf(numtotal)));
						}

					}

				} else {
					list.add(new BasicNameValuePair("is_alert", String
							.valueOf(false)));

				}
				list.add(new BasicNameValuePair("band", pinpai_et.getText()
						.toString()));
				list.add(new BasicNameValuePair("img_ids", img_str));
				list.add(new BasicNameValuePair("description", desprition_tv
						.getText().toString()));

				// onStart and onStop show and hide the progress dialog. Success finishes the
				// screen; either error path only toasts, so the form stays filled for another try.
				ApiClient.post(ApiClient.GOODS_ADDGOODS, list,
						new ApiClient.NetWorkLisner() {

							@Override
							public void onStop() {
								cancelPd();

							}

							@Override
							public void onStart() {
								showPd();

							}

							@Override
							public void onResultSuccess(JsonElement bizdata) {
								Toast
										.makeText(getApplicationContext(),
												"新增物品成功", Toast.LENGTH_SHORT).show();
								finish();
							}

							@Override
							public void onResultError(MError error) {
								UIHelper.toastMsg(ObjectsAddActivity.this,
										error.getError_info());

							}

							@Override
							public void onFailure(String mString,
									HttpException mException) {
								UIHelper.toastMsg(ObjectsAddActivity.this,
										mString);
							}

						});

			}
		} else {
			Toast.makeText(getApplicationContext(), "物品名称必须填写", Toast.LENGTH_SHORT).show();
		}

	}

	// 选择图片来源：相册或拍照
	public void imageChooseItem(CharSequence[] items) {
		// Item indexes follow the array built in returnFinish: 0 is the gallery and 1 is the
		// camera. Those are also the request codes that onActivityResult branches on.
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("插入图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(
										Intent.createChooser(intent, "选择图片"), 0);

							} else {
								Intent intent = new Intent(Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(
										Intent.createChooser(intent, "选择图片"), 0);
							}

						}
						if (item == 1) {
							// 将图片名称改成当前时间
							String savePath = NoteFileHelper
									.getFilePath(ObjectsAddActivity.this); // 获取目录名
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							String fileName = "osc_" + timeStamp + ".jpg";
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// Must be set before launch because the capture result carries no
							// path. The request-code-1 branch of onActivityResult reads theLarge.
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
	 * 刷新上传图片区域
	 */
	protected void refreshImageViews(File file) {

		// 加入新图片
		if (file != null) {
			// The upload runs asynchronously. The file is shown at once with an empty id in
			// img_ids, which the success callback replaces with the file's id.
			requestFile(file);
			mFileList.add(file);
			img_ids.add("");
		}

		// 重新加载
		noteImageViewsLinearLayout.removeAllViews();

		// Rebuilds the whole strip from mFileList. A call with null, as after a delete, only
		// redraws. Each tag holds the image's index so the delete dialog removes the same slot
		// from both lists.
		for (int i = 0; i < mFileList.size(); i++) {
			ImageView view = new ImageView(this);

			view.setTag(i);
			// Each thumbnail is decoded again at 120x120 from its file path on every redraw.
			view.setImageBitmap(ImageUtils.loadImgThumbnail(mFileList.get(i)
					.getAbsolutePath(), 120, 120));

			int width = DisplayUtils.Dp2Px(this, 80);
			view.setPadding(DisplayUtils.Dp2Px(this, 5),
					DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 5),
					DisplayUtils.Dp2Px(this, 10));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);

			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ObjectsAddActivity.this);
					builder.setTitle("你确定要删除该图片吗");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reads the tag of the long-pressed image. The redraw below
									// re-assigns every tag, so later deletes still hit the right
									// index.
									int i = (Integer) view.getTag();
									// Every file has its place in img_ids from the moment it is
									// added (empty until its upload succeeds), so both lists stay
									// aligned.
									mFileList.remove(i);
									img_ids.remove(i);

									refreshImageViews(null);

								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					return false;
				}

			});

			// LayoutParams take width then height, so each image is 70dp wide and 80dp high (the
			// local named width holds 80dp).
			noteImageViewsLinearLayout.addView(view, new ViewGroup.LayoutParams(
					DisplayUtils.Dp2Px(this, 70),
					width));

		}

		// removeAllViews also removed the add-photo button, so it is appended again to stay the
		// last child.
		noteImageViewsLinearLayout.addView(noteAddPhotoImageView);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {

		// 处理成员选择结果及图片结果
		super.onActivityResult(requestCode, resultCode, intent);

		// Member picker results update the flag and its label only on RESULT_OK. A cancel keeps
		// the previous selection.
		if (requestCode == UIHelper.REQUEST_CHOOSE_OWNER_MEMBER) {
			if (resultCode == RESULT_OK) {
				owner_flag = intent.getIntExtra("flag", 0);
				Toast.makeText(getApplicationContext(), "你好" + owner_flag, Toast.LENGTH_SHORT)
						.show();
				shuzhu_tv.setText(application.getNamesByFlag(owner_flag));

			}
		} else if (requestCode == UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER) {
			if (resultCode == RESULT_OK) {
				visible_flag = intent.getIntExtra("flag", 0);
				kejian_people_tv.setText(application
						.getNamesByFlag(visible_flag));
			}
		}

		// Created here on the main thread, so handleMessage runs refreshImageViews on the UI
		// thread while decoding happens on the worker thread below.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					refreshImageViews((File) msg.obj);
				}
			}
		};

		// Runs for every result. For request codes other than 0 and 1, bitmap stays null and
		// nothing is posted.
		new Thread() {
			// 该照片的绝对路径
			private String selectedImagePath;

			@Override
			public void run() {
				Bitmap bitmap = null;
				// 本地相册浏览
				if (requestCode == 0) {
					// Nothing came back from the gallery, so there is no image to add.
					if (intent == null)
						return;
					Uri selectedImageUri = intent.getData();// 获取系统返回的照片的Uri
					if (selectedImageUri != null) {
						selectedImagePath = ImageUtils.getImagePath(
								selectedImageUri, ObjectsAddActivity.this);
					}
					// 根据path加载图片
					// 是path
					if (selectedImagePath != null) {
						// A resolved file path is used directly. Otherwise the picture is decoded
						// from the Uri and saved as a local copy, whose path becomes theLarge; a
						// null path means that save failed and processing stops.
						theLarge = selectedImagePath;
					} else {
						// 加载从图库中选取的照片
						bitmap = ImageUtils.loadPicasaImageFromGalley(
								selectedImageUri, ObjectsAddActivity.this);
						theLarge = ImageUtils.saveGalleryImage(ObjectsAddActivity.this, bitmap);
						if (theLarge == null) {
							return;
						}
					}

					// When isMethodsCompat(ECLAIR_MR1) holds, the system thumbnail is tried by file name
					// first. The 120x120 decode below is only the fallback when that gives
					// nothing.
					if (HKApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
						String imaName = FileUtils.getFileName(theLarge);
						if (imaName != null)
							bitmap = ImageUtils.loadImgThumbnail(
									ObjectsAddActivity.this, imaName, MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
					}
					// 本地拍照
				} else if (requestCode == 1) {
					if (!StringUtils.isEmpty(theLarge)) {
						// The photo is saved again, rotated by the degree read from the original,
						// as hr_<millis>_<degree>.jpg at quality 100 in the note folder. A failed
						// save is only printed, and theLarge moves to the new name in either case.
						int degree = readPictureDegree(theLarge);

						BitmapFactory.Options opts = new BitmapFactory.Options();

						opts.inSampleSize = 2;
						Bitmap cbitmap = ImageUtils.getBitmapByPath(theLarge);
						// 生成新的文件地址
						String name = "hr_" + System.currentTimeMillis() + "_"
								+ degree + ".jpg";

						bitmap = rotaingImageView(degree, cbitmap);

						// 将旋转后的照片保存到指定的文件夹并改用新的路径
						try {
							ImageUtils
									.saveImageToSD(
											ObjectsAddActivity.this,
											NoteFileHelper
													.getFilePath(ObjectsAddActivity.this)
													+ name, bitmap, 100);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						theLarge = NoteFileHelper
								.getFilePath(ObjectsAddActivity.this) + name;

						bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
					}
				}

				// The bitmap only decides whether to go on; the file posted to the handler is the
				// upload copy, not this bitmap.
				if (bitmap != null) {
					String savePath = NoteFileHelper
							.getFilePath(ObjectsAddActivity.this);// 获取目录名
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					// An existing upload copy is reused. A name already starting with thumb_ in
					// the note folder is used as it is. Otherwise thumb_ plus the name
					// (hr_123_90.jpg becomes thumb_hr_123_90.jpg) is created with 800 and 80
					// unless that file already exists.
					String largeFileName = FileUtils.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;

					// 判断是否已存在缩略图
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// 生成上传的800宽度图片名称
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							// 生成缩略图
							try {
								ImageUtils.createImageThumbnail(
										ObjectsAddActivity.this, theLarge,
										theThumbnail, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// 获取缩略图显示到屏幕上
					Message msg = new Message();
					// The handler acts only on what == 1 with a non-null obj.
					msg.what = 1;
					msg.obj = imgFile;
					handler.sendMessage(msg);

				}
			}
		}.start();

	}

	/**
	 * Uploads one photo. The success callback looks up the photo's index at callback time, so
	 * deletions during the upload do not misplace the id. If the photo was already removed,
	 * indexOf gives -1 and the id is dropped.
	 */
	private void requestFile(File mfile) {
		ApiClient.uploadFile(ApiClient.ORDFILE_UPLOAD, mfile,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
						cancelPd();

					}

					@Override
					public void onStart() {
						showPd();

					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Toast.makeText(getApplicationContext(), "上传文件成功", Toast.LENGTH_SHORT)
								.show();
						// The JsonElement is turned back into a string so Gson can map it onto
						// MFileBean.
						Gson gson = new Gson();
						String jsonString = gson.toJson(bizdata);

						MFileBean fileBean = gson.fromJson(jsonString,
								new TypeToken<MFileBean>() {
								}.getType());
						int place = mFileList.indexOf(mfile);
						if (place >= 0) {
							img_ids.set(place, String.valueOf(fileBean.getFile_id()));
						}
						System.out.println((fileBean.getFile_id()) + "ddddd");
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(ObjectsAddActivity.this,
								error.getError_info());
					}

					@Override
					public void onFailure(String mString, HttpException mException) {
						UIHelper.toastMsg(ObjectsAddActivity.this, mString);
					}

				});
	}

	// 商品位置
	private void positionPopwindow(final TextView catogrey_tv2,
			final ObjectLocationAdapter adapter,
			final List<ObjectLocation> list) {

		// Shows the list centered over the given view. A pick writes the name into that label and
		// the id into position_id_current, which requestAddGoods sends.
		View popView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listview_pop, null);
		ListView popListview = (ListView) popView
				.findViewById(R.id.listview_pop);

		final PopupWindow popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popListview.setAdapter(adapter);
		popListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				catogrey_tv2.setText(list.get(position).name);
				position_id_current = list.get(position).id;
				popupWindow.dismiss();
			}
		});

		// Focusable, a background drawable and outside-touchable together let a touch outside the
		// popup or the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(catogrey_tv2, Gravity.CENTER, 0, 0);

	}

	private void AddPopwindow() {

		// Uses adpt, which requsetWuPin builds before calling here. The popup height is
		// screenHeight*4/7, e.g. 1920 px gives 7680/7 = 1097 px.
		View popView = LayoutInflater.from(this).inflate(
				R.layout.listview_pop, null);
		ListView popListview = (ListView) popView
				.findViewById(R.id.listview_pop);
		final PopupWindow popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight * 4 / 7);
		((TextView) popView.findViewById(R.id.popup_title_textView))
				.setText("请选择物品分类");
		popListview.setAdapter(adpt);
		popListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes toolsList, which must be the same list adpt was built from.
				catogrey_tv.setText(toolsList.get(position).name);
				category_id_current = toolsList.get(position).id;
				popupWindow.dismiss();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(catogrey_tv, Gravity.CENTER, 0, 0);

	}

	private void requsetWuPin() {
		// Refreshes the application reference before reading the login id and cached property.
		application = (HKApplication) getApplication();
		// Categories are cached per login id under "object_list"+id. Both paths filter them with
		// getEnabledList.
		if (application.getProperty("object_list"
				+ application.getLoginInfo().getId()) == null) {

			List<NameValuePair> list = new ArrayList<NameValuePair>();

			ApiClient.post(ApiClient.GOODS_GETALLCATERGORY, list,
					new ApiClient.NetWorkLisner() {

						@Override
						public void onStop() {
							cancelPd();

						}

						@Override
						public void onStart() {
							showPd();

						}

						@Override
						public void onResultSuccess(JsonElement bizdata) {

							Gson gson = new Gson();
							String jsonString = gson.toJson(bizdata);

							// On network success the list is parsed, filtered, wrapped in a new
							// adapter, and the popup opened, so the first tap shows the list as
							// soon as it arrives.
							toolsList = gson.fromJson(jsonString,
									new TypeToken<List<ObjectCategory>>() {
									}.getType());
							toolsList = ObjectCategory.getEnabledList(toolsList);
							adpt = new MaterialsAdapter(ObjectsAddActivity.this,
									toolsList);
							AddPopwindow();

						}

						@Override
						public void onResultError(MError error) {
							UIHelper.toastMsg(ObjectsAddActivity.this,
									error.getError_info());
							System.out.println("----------------------"
									+ error.getError_info());
						}

						@Override
						public void onFailure(String mString, HttpException mException) {
							UIHelper.toastMsg(ObjectsAddActivity.this, mString);
							System.out.println("----------++++++++++++++------------"
									+ mString);
						}

					});
		} else {
			Gson gson = new Gson();
			// The cached JSON is parsed on the calling thread and the popup opens at once.
			String jsonString = HKApplication.getInstance().getProperty(
					"object_list" + application.getLoginInfo().getId());
			toolsList = gson.fromJson(jsonString,
					new TypeToken<List<ObjectCategory>>() {
					}.getType());
			toolsList = ObjectCategory.getEnabledList(toolsList);
			adpt = new MaterialsAdapter(ObjectsAddActivity.this, toolsList);

			AddPopwindow();
		}
	}

	private void requsetWuPinPosation() {

		// Sent with no parameters. The success callback replaces the empty placeholder list that
		// returnFinish stored.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		ApiClient.post(ApiClient.GETALLMATERIALSPOSATION, list,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
						cancelPd();

					}

					@Override
					public void onStart() {
						showPd();

					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {

						Gson gson = new Gson();
						String jsonString = gson.toJson(bizdata);

						listPosition = gson.fromJson(jsonString,
								new TypeToken<List<ObjectLocation>>() {
								}.getType());
						// The adapter is built only for a non-empty list, matching the emptiness
						// check in returnFinish.
						if (listPosition.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"您还没有位置，请到\u201c我\u201d中添加", Toast.LENGTH_SHORT).show();
						} else {
							positionAdapert = new ObjectLocationAdapter(
									ObjectsAddActivity.this, listPosition);
							positionPopwindow(kongjian_location_tv,
									positionAdapert, listPosition);
						}

					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(ObjectsAddActivity.this,
								error.getError_info());
						System.out.println("----------------------"
								+ error.getError_info());
					}

					@Override
					public void onFailure(String mString, HttpException mException) {
						UIHelper.toastMsg(ObjectsAddActivity.this, mString);
						System.out.println("----------++++++++++++++------------"
								+ mString);
					}

				});

	}

	/**
	 * 可见成员
	 **/
	public void chooseVisbleMember() {
		// Passes the current flag to the picker. The result returns under
		// REQUEST_CHOOSE_VISBLE_MEMBER and is read in onActivityResult.
		UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER, visible_flag, true);// 可见
	}

	/**
	 * 属主成员
	 **/
	public void chooseOwnerMember() {
		// Passes the current owner flag. The result returns under REQUEST_CHOOSE_OWNER_MEMBER.
		UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_OWNER_MEMBER, owner_flag, true);// 属主
	}
	
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private Toast mToast;
	private SharedPreferences mSharedPreferences;
	// 引擎类型
	private String mEngineType = "cloud";

	/**
	 * 初始化语音识别对象
	 */
	private void initSound() {
		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；

		SpeechUtility.createUtility(ObjectsAddActivity.this,
				"appid=YOUR_APP_ID");
		// The utility is created before the recognizer and the dialog. mInitListener is a field
		// initializer, so it is already set by the time onCreate reaches here.
		mIat = SpeechRecognizer.createRecognizer(ObjectsAddActivity.this,
				mInitListener);

		// 初始化听写Dialog
		mIatDialog = new RecognizerDialog(ObjectsAddActivity.this, mInitListener);

		// setParam and recordSound read their settings from this preferences file. Keys that are
		// absent fall back to the defaults given at each read.
		mSharedPreferences = getSharedPreferences(
				"com.iflytek.setting", Context.MODE_PRIVATE);
		// One toast instance is shared by showTip.
		mToast = Toast.makeText(ObjectsAddActivity.this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// Any init code other than success is shown to the user.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	/**
	 * Reuses the single toast, so quick successive tips replace its text instead of queueing new
	 * toasts.
	 */
	private void showTip(final String str) {
		if (mToast == null) {
			mToast = new Toast(this);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * 设置语音识别参数
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);

		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// "en_us" selects English with no accent. Any other value selects Chinese and is also
		// passed as the accent, e.g. the default "mandarin".
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString(
				"iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString(
				"iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString(
				"iat_punc_preference", "1"));

		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

		// 设置听写结果是否动态修正
		mIat.setParameter(SpeechConstant.ASR_DWA, mSharedPreferences.getString(
				"iat_dwa_preference", "0"));

	}

	/**
	 * Holds the return code of the last startListening call.
	 */
	int ret = 0;// 函数调用返回值
	/**
	 * 开始语音听写，结果写入 mTextView
	 */
	private void recordSound(final EditText mTextView) {
		// Each result, partial or last, is written into the target field through printResult.
		// Errors are only toasted.
		RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				printResult(results, mTextView);
			}

			// 识别回调错误.
			@Override
			public void onError(SpeechError error) {
				showTip(error.getPlainDescription(true));
			}

		};
		
		// Clears the field and the stored segments so a new dictation does not append to the
		// previous one.
		mTextView.setText(null);// 清空显示内容
		mIatResults.clear();
		// 设置参数
		setParam();
		// With "iat_show" true (the default) the dialog path is used. With false the recognizer
		// runs without UI, and its listener only logs results and toasts state.
		boolean isShowDialog = mSharedPreferences.getBoolean("iat_show", true);
		if (isShowDialog) {
			// 显示听写对话框
			mIatDialog.setListener(mRecognizerDialogListener);
			mIatDialog.show();
			showTip("开始录音");
		} else {
			// 不显示听写对话框
			ret = mIat.startListening(recognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				showTip("听写失败,错误码：" + ret);
			} else {
				showTip("start");
			}
		}

	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Results on this path are logged only and never written into a field.
			Log.d(TAG, results.getResultString());
		}

		@Override
		public void onVolumeChanged(int volume) {
			// Shows a tip on every volume callback during speech.
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	private void printResult(RecognizerResult results, EditText editText) {
		
		// The text comes from JsonParser. The same JSON is parsed again to read "sn", which keys
		// the segment.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The LinkedHashMap keeps segments in arrival order, and a repeated sn replaces its
		// earlier text. If the JSON fails to parse, sn stays null and null is used as the key.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		// 去掉最后一个字符
		if (resultBuffer.length() > 0) {
			resultBuffer.deleteCharAt(resultBuffer.length() - 1);
		}
		
		editText.setText(resultBuffer.toString());
	}

}
