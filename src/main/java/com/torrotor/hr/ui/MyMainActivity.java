/*
 * Drives the personal settings screen. It shows the logged-in user's avatar, nickname, family name
 * and ring mode, marks three entries with a red dot taken from per-login-name flags in the
 * "setting" preferences, and sends each row's click handler to another screen. Changing the avatar
 * runs in stages: a dialog starts a gallery pick (request 0) or a camera capture (request 1), and
 * onActivityResult builds a thumbnail file on a background thread and posts it to a Handler.
 * requestFile then uploads that file, and requsetmofUserHeadImg sends the returned file id to set
 * the new head image. Logout and a quick double back press both end this screen.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MFileBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.FileUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的主页面Activity
 */
public class MyMainActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate, like the two fields below; initDot sets or removes
	 * its red dot.
	 */
	@ViewInject(R.id.member_invate_textView)
	private TextView member_invate_textView;

	@ViewInject(R.id.family_setting_textView)
	private TextView family_setting_textView;

	@ViewInject(R.id.family_member_textView)
	private TextView family_member_textView;

	/**
	 * Set by initDot, which onCreate runs; the handlers that clear a dot reuse it to write their
	 * flag.
	 */
	SharedPreferences sp;
	private ImageView iv_photo;

	private TextView tv_name;

	private HKApplication application;
	private TextView textView;
	/**
	 * Absolute path of the full-size picture. It is set to the camera output path before capture,
	 * then replaced in onActivityResult's background thread by the gallery path or by the rotated
	 * copy.
	 */
	private String theLarge;
	private File imgFile;
	/**
	 * Path of the thumbnail file that is uploaded, always inside the NoteFileHelper directory.
	 */
	private String theThumbnail;
	/**
	 * Request code for the sound setting screen, matched in onActivityResult together with
	 * RESULT_OK.
	 */
	private  final static int MyMainActivity_SOUNDSET = 99;
	private SharedPreferences preferences;
	/**
	 * File id returned by the last successful upload, sent as file_id; empty until an upload
	 * succeeds.
	 */
	private String img_ids = "";
	AlertDialog alertDialog;
	AlertDialog.Builder builder;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myseting);
		ViewUtils.inject(this);
		application = (HKApplication) this.getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		iv_photo=(ImageView) findViewById(R.id.iv_mysetting_photo);
		tv_name=(TextView) findViewById(R.id.tv_mysetting_name);
		// The avatar URL is GET_HEARDERIMG + user id + ".jpg"; requsetmofUserHeadImg clears and
		// reloads this same URL after a change.
		application.getmBitmapUtils().display(iv_photo,ApiClient.GET_HEARDERIMG+application.getLoginInfo().getId()+".jpg");

		// The field is declared further down; it is assigned here so onResume and onActivityResult
		// can refresh it.
		family_name_text = (TextView) findViewById(R.id.family_name_text);
		
		tv_name.setText(application.getLoginInfo().getNick_name());
		textView = (TextView) findViewById(R.id.tv_mysetting_soundssetting);
		//铃声设置
		textView.setText(getRingString());
		initDot();
	}

	/**
	 * 	初始化小红点
	 */
	private void initDot() {
		// Each flag key is the login name plus a suffix, and a missing key reads as false; for
		// login name "u1" the first key is "u1_member_invate_tag".
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		String id = HKApplication.getInstance().getLoginInfo().getLogin_name();
		boolean memeber_invite_tag = sp.getBoolean(id+"_member_invate_tag", false);
		boolean family_setting_tag = sp.getBoolean(id+"_family_setting_tag", false);
		boolean family_member_tag = sp.getBoolean(id+"_family_member_tag", false);

		Drawable nav_up = getResources().getDrawable(R.drawable.dot);
		// setCompoundDrawables draws a drawable only with the bounds already set, so the dot gets
		// its intrinsic minimum size first.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		
		if (memeber_invite_tag){
			member_invate_textView.setCompoundDrawables(null, null, nav_up, null);
		}else {
			// Passing all nulls removes a dot drawn earlier, so a cleared flag also hides the dot
			// on screen.
			member_invate_textView.setCompoundDrawables(null, null, null, null);
		}

		if (family_setting_tag){
			family_setting_textView.setCompoundDrawables(null, null, nav_up, null);
		}else {
			family_setting_textView.setCompoundDrawables(null, null, null, null);
		}

		if (family_member_tag){
			family_member_textView.setCompoundDrawables(null, null, nav_up, null);
		}else {
			family_member_textView.setCompoundDrawables(null, null, null, null);
		}


	}

	private TextView family_name_text;
	/*
	 * 刷新家庭名称
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a family name changed elsewhere shows up without
		// a restart.
		family_name_text.setText(HKApplication.getInstance().getLoginInfo()
				.getFamily_name());
		

	}

	public void go_changename(View v) {
		UIHelper.toChageName(this);
	}

	public void go_about(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "关于");
		intent.putExtra("url", ApiClient.ABOUT_URL);
		startActivity(intent);
	}

	public void go_zixun(View v) {
		Intent intent = new Intent(this, MyZiXunActivity.class);
		startActivity(intent);
	}

	public void go_juanzeng(View v) {
		Intent intent = new Intent(this, MyJuanZengActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	public void go_share(View v){
		Diary mDiary = new Diary();
		mDiary.setContent("欢迎使用家知道");
		setShareContent(mDiary);//分享内容

		mController.openShare(this, false);
		
	}
	/**
	 * 转让
	 * @param v
	 */
	public void go_zhuanrang(View v) {
		Intent intent = new Intent(this, MyZhuanRangActivity.class);
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	/**
	 * 添加成员
	 * @param v
	 */
	public void go_addfamily(View v) {
		Intent intent = new Intent(this, MyAddFamilyActivity.class);
		startActivity(intent);

		// The flag is cleared with a synchronous commit and initDot runs right after, so the dot
		// is gone when the user comes back.
		SharedPreferences.Editor edit = sp.edit();
		String id = HKApplication.getInstance().getLoginInfo().getLogin_name();
		edit.putBoolean(id+"_member_invate_tag", false);
		edit.commit();
		initDot();
	}

	public void go_faxian(View v) {
		Intent intent = new Intent(this, MyFaxianActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 家庭成员
	 * @param v
	 */
	public void go_family_member(View v) {
		Intent intent = new Intent(this, MyFamilyMemberActivity.class);
		startActivity(intent);

		SharedPreferences.Editor edit = sp.edit();
		String id = HKApplication.getInstance().getLoginInfo().getLogin_name();
		edit.putBoolean(id+"_family_member_tag", false);
		edit.commit();
		initDot();
	}
	/**
	 * 物品位置
	 * @param v
	 */
	public void go_things_position(View v) {
		Intent intent = new Intent(this, MaterialsLocationAct.class);
		startActivity(intent);
	}
	/**
	 * 物品分类
	 * @param v
	 */
	public void go_Materialstype(View v) {
		Intent intent = new Intent(this, MaterialsCategoryActivity.class);
		startActivity(intent);
	}
	/**
	 * 家庭设置
	 * @param v
	 */
	public void go_me(View v) {
		Intent intent = new Intent(this, MyFamilySettingActivity.class);
		// Request code 666 makes onActivityResult reload the family name, whatever result the
		// screen returns.
		startActivityForResult(intent,666);
		
		SharedPreferences.Editor edit = sp.edit();
		String id = HKApplication.getInstance().getLoginInfo().getLogin_name();
		edit.putBoolean(id+"_family_setting_tag", false);
		edit.commit();
		initDot();

	}
	
	/**
	 * 铃声设置
	 * @param v
	 */
	public void go_soundsetting(View v) {
		Intent intent = new Intent(this, MySoundSetting.class);
		startActivityForResult(intent, MyMainActivity_SOUNDSET);
	}

	public void go_exit(View v) {
		requsetExit();
	}

	private void requsetmofUserHeadImg() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// img_ids holds the id set by requestFile's success callback, which is the only caller of
		// this request.
		list.add(new BasicNameValuePair("file_id", img_ids + ""));

		System.out.println(ApiClient.MOFUSERHEADIMG
				+ "<<<<<<<<<<<<<<<<");
		ApiClient.post(ApiClient.MOFUSERHEADIMG, list,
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
						String info = gson.toJson(bizdata);
						UIHelper.toastMsg(MyMainActivity.this, "头像修改成功");
						// The URL does not change when the head image changes, so the cached
						// bitmap is cleared first; without that, display would show the old
						// picture.
						application.getmBitmapUtils().clearCache(
								ApiClient.GET_HEARDERIMG
										+ application.getLoginInfo().getId()
										+ ".jpg");
						application.getmBitmapUtils().display(
								iv_photo,
								ApiClient.GET_HEARDERIMG
										+ application.getLoginInfo().getId()
										+ ".jpg");

					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(MyMainActivity.this,
								error.getError_info());
						System.out.println("----------------------"
								+ error.getError_info());
					}

					@Override
					public void onFailure(String mString, HttpException mException) {
						// An exception code of 0 is shown as having no network connection; any
						// other code shows the failure message text.
						if (mException.getExceptionCode() == 0) {
							UIHelper.toastMsg(MyMainActivity.this, "当前无网络连接");
						} else {
							UIHelper.toastMsg(MyMainActivity.this, mString);
						}

						System.out.println("----------++++++++++++++------------"
								+ mString);
					}
				});
	}

	private void requsetExit() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post(ApiClient.USER_LOGOUT, list,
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
						String info = gson.toJson(bizdata);

						// The login state is cleared before the login screen starts, and finish
						// removes this screen so Back cannot return to it.
						application.Logout();
						application.exitLogin();
						
						UIHelper.toastMsg(MyMainActivity.this, "退出成功");
						Intent intent = new Intent(MyMainActivity.this, UserLoginActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(MyMainActivity.this,
								error.getError_info());
						System.out.println("----------------------"
								+ error.getError_info());
					}

					@Override
					public void onFailure(String mString, HttpException mException) {
						if (mException.getExceptionCode() == 0) {
							UIHelper.toastMsg(MyMainActivity.this, "当前无网络连接");
						} else {
							UIHelper.toastMsg(MyMainActivity.this, mString);
						}

						System.out.println("----------++++++++++++++------------"
								+ mString);
					}
				});
	}

	/**
	 * 修改密码
	 * @param v
	 */
	public void go_password(View v) {
		Intent i = new Intent(this, PassWordSettingAct.class);
		startActivity(i);
	}

	/**
	 * 修改头像
	 * @param v
	 */
	public void go_photo(View v) {
		// Hides the soft keyboard before the picker dialog opens.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		CharSequence[] item = { "选择相册", "拍照" };
		imageChooseItem(item);

	}

	public void imageChooseItem(CharSequence[] item) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("插入图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The chosen index follows the order of the item array, and it is also
						// used as the request code: 0 for the gallery, 1 for the camera.
						if (item == 0) {

							// 按系统版本选择打开相册的方式
							if (Build.VERSION.SDK_INT < 19) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(
										Intent.createChooser(intent, "选择图片"), 0);
							} else {
								Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(
										Intent.createChooser(intent, "选择图片"), 0);
							}
						} else if (item == 1) {

							String savePath = NoteFileHelper
									.getFilePath(MyMainActivity.this);

							// The file name is "osc_" plus a 14-digit timestamp with seconds, plus
							// ".jpg". theLarge is set to this same path so onActivityResult can
							// find the photo that the camera app writes to it.
							SimpleDateFormat timeStampFormat = new SimpleDateFormat(
									"yyyyMMddHHmmss");

							String filename = timeStampFormat
									.format(new Date());
							String fileName = "osc_" + filename + ".jpg";

							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);

							// 该照片的绝对路径
							theLarge = savePath + fileName;

							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);

						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * A null file means no picture was prepared, so nothing is uploaded.
	 */
	protected void refreshImageViews(File file) {
		if (file != null) {
			requestFile(file);
		}
	}

	private void requestFile(File mfile) {
		// On success the response gives the file id, which is chained straight into the head image
		// request.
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
						Toast.makeText(getApplicationContext(), "上传文件成功",
								Toast.LENGTH_SHORT).show();

						Gson gson = new Gson();
						String info = gson.toJson(bizdata);

						// The JsonElement goes to a string and is then parsed as MFileBean, and
						// its file id becomes img_ids.
						Type type = new TypeToken<MFileBean>() {
						}.getType();
						MFileBean fileBean = gson.fromJson(info, type);

						img_ids = fileBean.getFile_id() + "";

						requsetmofUserHeadImg();
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(MyMainActivity.this,
								error.getError_info());
					}

					@Override
					public void onFailure(String mString, HttpException mException) {
						UIHelper.toastMsg(MyMainActivity.this, mString);
					}
				});
	}

	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// The name and family name checks ignore resultCode, so they refresh even when the other
		// screen is cancelled; the ring text updates only on RESULT_OK.
		if (requestCode == UIHelper.REQUEST_FOR_CHANGER_NAME){//我的名称
			tv_name.setText(application.getLoginInfo().getNick_name());
		}
		if (requestCode == 666){//家庭名称
			family_name_text.setText(application.getLoginInfo().getFamily_name());
		}
		if (requestCode == MyMainActivity_SOUNDSET && resultCode == RESULT_OK){
			getRingString();
			textView.setText(getRingString());
		}

		// The Handler is created here on the main thread, so refreshImageViews and the upload
		// start run there and not on the worker thread.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					if (message.obj != null) {
						refreshImageViews((File) message.obj);
					}
				}
			}
		};

		// 在后台线程中处理选中或拍摄的图片
		new Thread() {
			// The thread starts for every request code; codes other than 0 and 1 leave bitmap null
			// and post nothing.
			private String selectedImagePath;

			@Override
			public void run() {
				Bitmap bitmap = null;
				// Gallery result: it uses the real file path if one resolves; otherwise it loads
				// the image from the Uri and saves a copy, and stops if that save returns null.
				if (requestCode == 0) {
					if (intent == null) {
						return;
					}
					final Uri selectedImageUri = intent.getData();
					if (selectedImageUri != null) {
						selectedImagePath = ImageUtils.getImagePath(
								selectedImageUri, MyMainActivity.this);
					}

					if (selectedImagePath != null) {
						theLarge = selectedImagePath;
					} else {
						bitmap = ImageUtils.loadPicasaImageFromGalley(
								selectedImageUri, MyMainActivity.this);
						theLarge = ImageUtils.saveGalleryImage(MyMainActivity.this, bitmap);
						if (theLarge == null) {
							return;
						}
					}

					// It tries a media store micro thumbnail first and falls back to a 120x120
					// thumbnail decoded from theLarge.
					if (HKApplication.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
						// 从媒体库读取缩略图
						String imaName = FileUtils.getFileName(theLarge);
						if (imaName != null)
							bitmap = ImageUtils.loadImgThumbnail(
									MyMainActivity.this, imaName,
									MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					if (bitmap == null
							&& !StringUtils.isEmpty(theLarge))
						bitmap = ImageUtils.loadImgThumbnail(theLarge,
								120, 120);

				} else if (requestCode == 1) {
					// 手机拍照的 缓存图片
					if (!StringUtils.isEmpty(theLarge)) {

						// Camera result: the picture is rotated by its recorded degree and saved
						// at quality 100 as "hr_" + millis + "_" + degree + ".jpg". theLarge then
						// points to that rotated copy.
						int degree = readPictureDegree(theLarge);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						Bitmap cbitmap = ImageUtils
								.getBitmapByPath(theLarge);
						String name = "hr_" + System.currentTimeMillis() + "_"
								+ degree + ".jpg";
						bitmap = rotaingImageView(degree, cbitmap);
						try {
							ImageUtils.saveImageToSD(
									MyMainActivity.this, NoteFileHelper
											.getFilePath(MyMainActivity.this)
											+ name, bitmap, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
						theLarge=NoteFileHelper
								.getFilePath(MyMainActivity.this)
								+ name;
						bitmap = ImageUtils.loadImgThumbnail(theLarge,
								120, 120);
					}
				}

				// bitmap only signals that a picture was obtained; the thumbnail file built below
				// is what gets uploaded.
				if (bitmap != null) {
					String savePath = NoteFileHelper
							.getFilePath(MyMainActivity.this);
					int degree = ImageUtils.readPictureDegree(savePath);
					System.out.println("这个图片的角度" + degree);
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}

					// If the name already starts with "thumb_" and that file exists, it is reused.
					// Otherwise "thumb_" + name is reused if present, or created from theLarge.
					// For example, "hr_5_90.jpg" gives savePath + "thumb_hr_5_90.jpg".
					String largeFileName =  FileUtils.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(largeFilePath);
					} else {
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if ((new File(theThumbnail)).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							try {
								ImageUtils.createImageThumbnail(
										MyMainActivity.this, theLarge,
										theThumbnail, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// what = 1 is the only value the Handler above acts on, and it also skips a
					// null obj.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imgFile;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 *  获取当前铃声
	 * @return
	 */
	private String getRingString() {
		// Both settings default to 1 when unset. For example, ring 2 with zhendong 1 gives
		// "铃声+震动". zhendong 0 with ring 0 gives "静音". Any other combination, such as zhendong 2,
		// gives "未设置".
		preferences = getSharedPreferences("ring", MODE_PRIVATE);
		int ring = preferences.getInt("ring", 1);
		int zhendong = preferences.getInt("zhendong", 1);
		if (ring > 0 && zhendong ==1)
			return "铃声+震动";
		else if (ring ==0 && zhendong == 1)
			return "静音+震动";
		else if (ring > 0 && zhendong ==0) {
			return "铃声";
		}else if(ring ==0 && zhendong == 0){
			return "静音";		
		}else{
			return "未设置";
		}
	}
	
	// 用于记录按下返回键的时间
	private long firstTime;
	private SharedPreferences.Editor spe;

	/**
	 * Back is consumed here and never reaches the default handling, which would close the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		long secondTime = System.currentTimeMillis();
		// Two presses within 2000 ms exit. For example, presses at t and t+1500 exit, while t+2500
		// shows the toast again and restarts the window from that press.
		if (secondTime - firstTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		} else {
			SharedPreferences preferences = getSharedPreferences("exit", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// commit writes synchronously, so the exit flag is saved before System.exit ends the
			// process.
			editor.putBoolean("exit_staus", true);
			editor.commit();
			finish();
			System.exit(0);
		}
	}

}
