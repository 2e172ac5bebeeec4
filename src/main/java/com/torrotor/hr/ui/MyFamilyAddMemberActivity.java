/*
 * Lets the user invite a new family member by phone number and display name, or edit an existing
 * member, with an optional avatar photo. The avatar comes from the gallery or the camera.
 * onActivityResult shrinks the picture on a worker thread into a "thumb_" file, then hands it to
 * the UI thread. There refreshImageViews shows it and uploads it, and the returned file id is
 * stored in img_ids. Tapping go_check then sends the add or modify request with img_ids as the
 * image id, passes the result back through setResult, and finishes.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MFileBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.FileUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加家庭成员
 */
public class MyFamilyAddMemberActivity extends BaseActivity {

	private ImageView iv_photo, go_check;

	private static HKApplication application;

	private TextView title;

	/**
	 * The scaled "thumb_" file built in onActivityResult; it is what gets uploaded and shown.
	 */
	private File imgFile;

	/**
	 * Compared with the "isadd" intent extra to pick edit mode and to choose between the add and
	 * modify requests.
	 */
	public static final int ADD = 88;
	public static final int EDIT = 99;
	private int isEdit;
	private FamilyMemberInfo category;
	/**
	 * Image id sent as display_img_id. In edit mode it starts as the member's add_user_id, and it
	 * is replaced by the server's file id after a successful upload.
	 */
	private String img_ids;

	/**
	 * Path of the full-size picture. The camera branch sets it before launching the camera, and
	 * the gallery branch sets it once the path is resolved; the worker thread reads it for both.
	 */
	private String theLarge;

	/**
	 * Path of the scaled copy: the save directory plus "thumb_" plus the large file's name.
	 */
	private String theThumbnail;

	/**
	 * 输入法
	 */
	private InputMethodManager imm;

	/**
	 * 姓名文本框
	 */
	private EditText et_name;

	private EditText et_phonenumber;

	private RelativeLayout rl_addphoto;

	private LinearLayout nick_name_linear;

	private int isEditPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myfamilyaddmember);
		init();
	}

	private void init() {
		application = (HKApplication) getApplication();
		title = (TextView) findViewById(R.id.tv_familymemberadd_title);
		iv_photo = (ImageView) findViewById(R.id.iv_familyaddmember_addphoto);
		et_name = (EditText) findViewById(R.id.et_familymemberadd_name);
		et_phonenumber = (EditText) findViewById(R.id.et_familymember_add_phonenumber);
		rl_addphoto = (RelativeLayout) findViewById(R.id.rl_familyaddmember_addphoto);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		nick_name_linear = (LinearLayout) findViewById(R.id.nick_name_linear);
		go_check = (ImageView) findViewById(R.id.go_check);
		Intent formIntent = getIntent();
		// With no extra this is 0, which matches neither ADD nor EDIT, so the screen shows the add
		// title.
		isEdit = formIntent.getIntExtra("isadd", 0);
		System.out.println(isEdit + "***************");
		// In edit mode the name and phone fields are filled from the passed member and locked, so
		// only the avatar can change.
		if (isEdit == EDIT) {
			go_check.setVisibility(View.GONE);
			nick_name_linear.setVisibility(View.VISIBLE);
			title.setText("修改家庭成员");
			category = (FamilyMemberInfo) formIntent.getSerializableExtra("category");
			et_name.setText(category.getDisplay_name());
			et_name.setEnabled(false);
			et_phonenumber.setText(category.getLogin_name());
			et_phonenumber.setEnabled(false);
			img_ids = category.getAdd_user_id();
			// Members of type "1" load a per-user header image named by user id; every other type
			// loads the fixed 0.jpg image.
			if ("1".equals(category.getType())) {
				ImageLoader.getInstance().displayImage(ApiClient.GET_HEARDERIMG + category.getUser_id() + ".jpg",
					iv_photo);
			} else {
				ImageLoader.getInstance().displayImage(ApiClient.HOST + "getheaderimg/0.jpg", iv_photo);
			}
		} else {
			title.setText("添加家庭成员");
		}
		rl_addphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The item index picked from this array is the request code used later: 0 for the
				// gallery and 1 for the camera.
				CharSequence[] items = { "选择相册", "拍照" };
				imageChooseItem(items);
			}
		});
	}

	/**
	 * 头像选择
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("插入图片").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 选择相册
						if (item == 0) {

							Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
							// Below API 19 the gallery is opened with a GET_CONTENT chooser; from
							// 19 up it uses a PICK on external image storage. Both send request
							// code 0.
							if (Build.VERSION.SDK_INT < 19) {
								openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
								openAlbumIntent.setType("image/*");
								startActivityForResult(Intent.createChooser(openAlbumIntent, "选择图片"), 0);
							} else {
								openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								openAlbumIntent.setType("image/*");
								startActivityForResult(Intent.createChooser(openAlbumIntent, "选择图片"), 0);
							}
						} else if (item == 1) {
							// 相机
							String savePath = NoteFileHelper
									.getFilePath(MyFamilyAddMemberActivity.this);
							// 将拍后的照片保存在指定的路径下通过Action的方式进行打开
							String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
									.format(new Date());
							// The name carries a yyyyMMddHHmmss stamp, so each shot gets a new
							// file, for example osc_<stamp>.jpg.
							String fileName = "osc_" + timeStamp + ".jpg";
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// Saved now because the camera writes to the EXTRA_OUTPUT file, and
							// for request code 1 the worker thread reads the picture from this
							// path rather than from the result intent.
							theLarge = savePath + fileName;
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
	 * 刷新头像图片并上传
	 * 
	 * @param file
	 */

	protected void refreshImageViews(File file) {
		// A null file, as after a failed thumbnail write, changes nothing.
		if (file != null) {
			// The upload starts before the preview is drawn; img_ids only changes when the
			// upload's success callback runs.
			requestFile(file);
			System.out.println("*********************我要加载图片**************");
			iv_photo.setImageBitmap(ImageUtils.loadImgThumbnail(
					file.getAbsolutePath(), 120, 120));
			DisplayUtils.Dp2Px(MyFamilyAddMemberActivity.this, 80);
			iv_photo.setPadding(DisplayUtils.Dp2Px(MyFamilyAddMemberActivity.this, 5),
				DisplayUtils.Dp2Px(MyFamilyAddMemberActivity.this, 10),
				DisplayUtils.Dp2Px(MyFamilyAddMemberActivity.this, 5),
				DisplayUtils.Dp2Px(MyFamilyAddMemberActivity.this, 10));
			iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}

	}

	/**
	 * 上传文件
	 * 
	 * @param mfile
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
					Toast.makeText(MyFamilyAddMemberActivity.this.getApplicationContext(), "上传文件成功", Toast.LENGTH_SHORT).show();
					Gson gson = new Gson();
					String jsonString = gson.toJson(bizdata);
					// The JsonElement is turned back into JSON text so Gson can map it onto
					// MFileBean.
					MFileBean fileBean = gson.fromJson(jsonString, new TypeToken<MFileBean>() {
					}.getType());
					// The file id becomes a string for the later display_img_id parameter.
					img_ids = (fileBean.getFile_id() + "");
					System.out.println(fileBean.getFile_id() + "ddddd");
				}

				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(MyFamilyAddMemberActivity.this,
							error.getError_info());
				}

				@Override
				public void onFailure(String mString, HttpException mException) {
					UIHelper.toastMsg(MyFamilyAddMemberActivity.this, mString);
				}
			});

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Built here on the main thread, so handleMessage and refreshImageViews run on the UI
		// thread while the decoding below stays on the worker.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					refreshImageViews((File) msg.obj);
				}
			}
		};

		// Decoding and writing files happens off the UI thread; only a message with what 1 and a
		// File comes back.
		new Thread() {
			private String selectedImagePath;

			public void run() {
				// The bitmap only decides whether a thumbnail file is made and sent; it is never
				// shown itself.
				Bitmap bitmap = null;
				// 选择相册
				if (requestCode == 0) {
					// A gallery result with no intent, for example when nothing was picked, ends
					// the thread without touching the view.
					if (intent == null) {
						return;
					}
					Uri selectedImageUri = intent.getData();
					if (selectedImageUri != null) {
						selectedImagePath = ImageUtils.getImagePath(
								selectedImageUri, MyFamilyAddMemberActivity.this);
					}
					// If the URI resolves to a file path it becomes theLarge. Otherwise the image
					// is loaded through the Picasa helper, and theLarge keeps its earlier value.
					if (selectedImagePath != null) {
						theLarge = selectedImagePath;
					} else {
						bitmap = ImageUtils.loadPicasaImageFromGalley(
								selectedImageUri, MyFamilyAddMemberActivity.this);
					}
					// When this check passes, the MediaStore micro thumbnail is looked up by file
					// name first.
					if (HKApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
						String imaName = FileUtils.getFileName(theLarge);

						if (imaName != null) {
							bitmap = ImageUtils.loadImgThumbnail(
									MyFamilyAddMemberActivity.this, imaName, MediaStore.Images.Thumbnails.MICRO_KIND);
						}
					}
					// Fallback: decode the large file straight to about 120 by 120.
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
					}
				} else if (requestCode == 1) {
					// For the camera, the photo must already be at theLarge; if decoding it fails,
					// nothing is sent.
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
					}
				}

				// The save directory is created on demand before any thumbnail is written into it.
				if (bitmap != null) {
					// 获取存储临时图片的文件夹路径
					String savePath = NoteFileHelper.getFilePath(MyFamilyAddMemberActivity.this);


					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();

					}
					String largeFileName = FileUtils.getFileName(theLarge);

					// A picked file already named "thumb_" that sits in the save directory is used
					// as is, so it is not prefixed twice.
					String largeFilePath = savePath + largeFileName;
					/** 判断所选图片是否已是缩略图 */
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// 生成缩略图路径
						String thumbFileName = "thumb_" + largeFileName;
						// Example: a large file a.jpg in any folder gives the save-directory path
						// plus thumb_a.jpg. An existing file with that name is reused instead of
						// rebuilt.
						theThumbnail = savePath + thumbFileName;
						/** 判断是否已存在缩略图 */
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);

						} else {
							// If the write throws, imgFile keeps its previous value, which is null
							// on the first pick, and the handler then skips the refresh.
							try {
								// 生成上传的800宽度图片
								ImageUtils.createImageThumbnail(
										MyFamilyAddMemberActivity.this, theLarge,
										theThumbnail, 800, 80);
								 imgFile = new File(theThumbnail);
								
								
								} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// The message carries imgFile as it stands at this point.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imgFile;
					handler.sendMessage(msg);

				}
			}

		}.start();

	}

	/**
	 * 添加家庭成员
	 */

	private void requsetaddFamilyMember() {
		// The phone number is checked before anything is sent; an invalid one only shows a toast.
		if (!StringUtils.isTelNum(et_phonenumber.getText().toString())) {
			Toast.makeText(getApplicationContext(), "手机号不合法",
					Toast.LENGTH_SHORT).show();
			return;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("to_add_phone", et_phonenumber
				.getText().toString()));
		list.add(new BasicNameValuePair("display_name", et_name.getText()
				.toString()));
		list.add(new BasicNameValuePair("display_img_id", img_ids));
		ApiClient.post(ApiClient.ADDFAMILYMEMBER, list,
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
						// For EDIT the reply is parsed into a member and returned with result code
						// EDIT; otherwise the caller just gets RESULT_OK.
						if (isEdit == EDIT) {
							Gson gson = new Gson();
							String jsonString = gson.toJson(bizdata);
							FamilyMemberInfo category = gson.fromJson(jsonString,
									new TypeToken<FamilyMemberInfo>() {
									}.getType());
							Intent intent = new Intent();
							intent.putExtra("category", category);
							setResult(EDIT, intent);
							Toast.makeText(MyFamilyAddMemberActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							Toast.makeText(MyFamilyAddMemberActivity.this, "邀请成功", Toast.LENGTH_LONG).show();
						}
						// The screen closes only on a server success; errors and failures leave it
						// open for another try.
						finish();

					}

					@Override
					public void onResultError(MError error) {

						UIHelper.toastMsg(MyFamilyAddMemberActivity.this,
								error.getError_info());
						System.out.println("----------------------"
								+ error.getError_info());

					}

					@Override
					public void onFailure(String mString, HttpException mException) {

						UIHelper.toastMsg(MyFamilyAddMemberActivity.this, mString);
						System.out.println("----------++++++++++++++------------"
								+ mString);

					}
				});
	}

	/**
	 * 修改家庭成员
	 */

	private void requsetMODIFYFamilyMember() {
		// The member's id and type from the intent identify the record. The phone and name come
		// from the locked fields, so only display_img_id can differ.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", category.getId() + ""));
		list.add(new BasicNameValuePair("type", category.getType()));
		list.add(new BasicNameValuePair("to_add_phone", et_phonenumber.getText().toString()));
		list.add(new BasicNameValuePair("display_name", et_name.getText().toString()));
		list.add(new BasicNameValuePair("display_img_id", img_ids));
		ApiClient.post(ApiClient.MODIFYFAMILYMEMBER, list, new ApiClient.NetWorkLisner() {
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

				Log.d("devtest", "bizdata = " + bizdata);

				Gson gson = new Gson();
				String jsonString = gson.toJson(bizdata);
				// The reply is parsed into a member for every success, but it is returned to the
				// caller only in edit mode; the screen closes either way.
				FamilyMemberInfo category = gson.fromJson(jsonString, FamilyMemberInfo.class);
				Intent intent = new Intent();
				intent.putExtra("category", category);
				if (isEdit == EDIT) {
					setResult(EDIT, intent);
					Toast.makeText(MyFamilyAddMemberActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}
				finish();

			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MyFamilyAddMemberActivity.this, error.getError_info());
				System.out.println("----------------------" + error.getError_info());

			}

			@Override
			public void onFailure(String mString, HttpException mException) {

				UIHelper.toastMsg(MyFamilyAddMemberActivity.this, mString);
				System.out.println("----------++++++++++++++------------" + mString);

			}
		});
	}

	/**
	 * Only ADD sends the add request; every other isEdit value, including EDIT and the default 0,
	 * sends the modify request.
	 */
	public void go_check(View view) {
		if (isEdit == ADD) {
			requsetaddFamilyMember();
		} else {
			requsetMODIFYFamilyMember();
		}

	}

}
