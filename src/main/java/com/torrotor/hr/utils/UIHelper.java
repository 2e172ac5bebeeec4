/*
 * Static navigation helpers that build an Intent for a target screen, attach any extras and launch
 * it. Screens whose outcome matters are started with startActivityForResult and a request code, so
 * the caller's onActivityResult can tell which screen returned. The result constants here are
 * negative and the request codes positive, which keeps the two kinds apart. Extras use fixed keys:
 * "diary", "tip", "flag", "isown", "images", "image_position" and "remind_date". The receiving
 * screens must read the same keys.
 */
package com.torrotor.hr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.ui.ImagePagerActivity;
import com.torrotor.hr.ui.MainActivity;
import com.torrotor.hr.ui.NoteAddActivity;
import com.torrotor.hr.ui.NoteChooseMemberActivity;
import com.torrotor.hr.ui.NoteDetailActivity;
import com.torrotor.hr.ui.NoteModifyActivity;
import com.torrotor.hr.ui.ObjectsMainActivity;
import com.torrotor.hr.ui.TipAddActivity;
import com.torrotor.hr.ui.TipDetailActivity;
import com.torrotor.hr.ui.TipModifyActivity;
import com.torrotor.hr.ui.TipSearchActivity;
import com.torrotor.hr.ui.UserChangeNameActivity;
import com.torrotor.hr.ui.UserForgetPassActivity;
import com.torrotor.hr.ui.UserLoginActivity;
import com.torrotor.hr.ui.UserRegisterActivity;

/**
 * UI帮助类
 */
public class UIHelper {

	/**
	 * Negative values that screens send back as result codes. Each matches a positive request
	 * code, e.g. RESULT_FOR_UPDATE_TIP -32 against REQUEST_FOR_UPDATE_TIP 32.
	 */
	public final static int RESULT_FOR_UPDATE_NOTE = -2;
	public final static int RESULT_FOR_DELETE_TIP = -34;
	public final static int REQUSET_FOR_REGISTER = 101;
	public final static int RESULT_FOR_REGISTERE = -101;
	public final static int RESULT_FOR_UPDATE_TIP = -32;  //提醒信息修改后带回的值

	/**
	 * Request codes passed to startActivityForResult. The caller's onActivityResult gets the same
	 * value back.
	 */
	public final static int REQUEST_FOR_ADD_NOTE = 1;
	public final static int REQUEST_FOR_UPDATE_NOTE = 2;
	public final static int REQUEST_FOR_CHECK_NOTE = 3;
	public final static int REQUEST_FOR_SEARCH_NOTE = 4;
	public final static int REQUEST_FOR_CHANGER_NAME = 41;
	public final static int REQUEST_FOR_UPDATE_TIP = 32;
	public final static int REQUEST_FOR_CHECK_TIP = 33;
	public final static int REQUEST_FOR_ADD_TIP = 31;
	public final static int REQUEST_CHOOSE_VISBLE_MEMBER = 11;
	public final static int REQUEST_CHOOSE_OWNER_MEMBER = 12;
	
	/**
	 * Five distinct codes, 1 to 5, for a list's data state.
	 */
	public final static int LISTVIEW_DATA_MORE = 0x01;
	public final static int LISTVIEW_DATA_LOADING = 0x02;
	public final static int LISTVIEW_DATA_FULL = 0x03;
	public final static int LISTVIEW_DATA_EMPTY = 0x04;
	public final static int LISTVIEW_DATA_ERROR = 0x05;
	
	/**
	 * 跳转到登录页面
	 * 
	 * @param activity
	 */
	public static void toLogin(Activity activity) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}

	public static void toRegister(Activity activity) {
		Intent intent = new Intent(activity, UserRegisterActivity.class);
		// Started for a result, so the caller gets REQUSET_FOR_REGISTER back when registration
		// returns.
		activity.startActivityForResult(intent, REQUSET_FOR_REGISTER);
	}

	/**
	 * 跳转到忘记密码页面
	 * 
	 * @param activity
	 */
	public static void toForgetPass(Activity activity) {
		Intent intent = new Intent(activity, UserForgetPassActivity.class);
		activity.startActivity(intent);
	}

	/** 添加信息 */
	public static void toAddNote(Activity activity) {
		Intent intent = new Intent(activity, NoteAddActivity.class);
		// The caller receives REQUEST_FOR_ADD_NOTE (1) in onActivityResult.
		activity.startActivityForResult(intent, REQUEST_FOR_ADD_NOTE);
	}

	public static void toSearchNote(Activity activity) {
		// Opens the same add screen with the same request code as toAddNote.
		Intent intent = new Intent(activity, NoteAddActivity.class);
		activity.startActivityForResult(intent, REQUEST_FOR_ADD_NOTE);
	}

	/**
	 * 选择成员
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void toChooseMember(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, NoteChooseMemberActivity.class);
		// The caller supplies the request code, so one chooser screen can serve several picks,
		// such as REQUEST_CHOOSE_VISBLE_MEMBER and REQUEST_CHOOSE_OWNER_MEMBER.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void toMain(Activity activity) {
		// 跳转到首页
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		// finish removes the current screen, so Back from the main screen does not return to it.
		activity.finish();
	}

	/**
	 * @param activity
	 * @param requestCode
	 * @param flag
	 */
	public static void toChooseMember(Activity activity, int requestCode, int flag) {
		Intent intent = new Intent(activity, NoteChooseMemberActivity.class);
		// The chooser reads this value under the key "flag".
		intent.putExtra("flag", flag);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void toChooseMember(Activity activity, int requestCode, int flag,
			Boolean isOwn) {
		Intent intent = new Intent(activity, NoteChooseMemberActivity.class);
		intent.putExtra("flag", flag);
		// A Boolean object binds to the Serializable overload of putExtra, so a null isOwn is
		// stored as is rather than unboxed.
		intent.putExtra("isown", isOwn);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void toastMsg(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toCheckNote(Activity activity, Diary diary) {

		Intent intent = new Intent(activity, NoteDetailActivity.class);
		// putExtra only accepts a Serializable or Parcelable object here, so Diary must be one of
		// those for this call to compile.
		intent.putExtra("diary", diary);
		activity.startActivityForResult(intent, REQUEST_FOR_CHECK_NOTE);
	}
	
	public static void toCheckTip(Activity activity, Tip tip) {
		Intent intent = new Intent(activity, TipDetailActivity.class);
		intent.putExtra("tip", tip);
		activity.startActivityForResult(intent, REQUEST_FOR_CHECK_TIP);
	}


	public static void toUpdateNote(Activity activity, Diary diary) {
		Intent intent = new Intent(activity, NoteModifyActivity.class);
		intent.putExtra("diary", diary);
		activity.startActivityForResult(intent, REQUEST_FOR_UPDATE_NOTE);
	}
	
	/**
	 * 跳转到修改提醒界面
	 * @param activity
	 * @param tip
	 */
	public static void toUpdateTip(Activity activity, Tip tip) {
		Intent intent = new Intent(activity, TipModifyActivity.class);
		intent.putExtra("tip", tip);
		activity.startActivityForResult(intent, REQUEST_FOR_UPDATE_TIP);
	}

	public static void toChangePass(Activity activity) {
		// Uses the same screen as toForgetPass, started without a result.
		Intent intent = new Intent(activity, UserForgetPassActivity.class);
		activity.startActivity(intent);
	}

	public static void toChageName(Activity activity) {
		Intent intent = new Intent(activity, UserChangeNameActivity.class);
		activity.startActivityForResult(intent, REQUEST_FOR_CHANGER_NAME);
	}

	/**
	 * 跳转到工程页面
	 * 
	 * @param activity
	 */
	public static void toOnjectMain(Activity activity) {
		Intent intent = new Intent(activity, ObjectsMainActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * 跳转到图片浏览界面
	 * @param activity
	 * @param diary
	 * @param urlss
	 */
	public static void toImageDetail(Activity activity, Diary diary,
			String[] urlss, int position) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		// The index in "image_position" tells the pager which entry of "images" to show first.
		intent.putExtra("images", urlss);
		intent.putExtra("diary", diary);
		intent.putExtra("image_position", position);
		activity.startActivity(intent);
	}
	
	/** 跳转到具体添加提醒界面*/
	public static void toAddTip(Activity activity, String dates){
		Intent intent = new Intent(activity, TipAddActivity.class);
		intent.putExtra("remind_date", dates);
		// The literal 1 is the same value as REQUEST_FOR_ADD_NOTE, so the caller sees that value
		// in onActivityResult.
		activity.startActivityForResult(intent, 1);
	}

	/** 跳转搜索提醒消息界面*/
	public static void toSearchTip(Activity activity){
		Intent intent = new Intent(activity, TipSearchActivity.class);
		// Also uses request code 1.
		activity.startActivityForResult(intent, 1);
	}
}
