/*
 * Runs phone-number sign-up: one click handler requests an SMS verification code or opens the
 * terms page, and the register handler posts phone, password and code to the server. On a
 * successful code request the get-code button is disabled and a Handler/Runnable pair counts the
 * shared time field down once per second, showing it as mm:ss and re-enabling the button at zero.
 * On a successful registration the parsed User gets the typed phone and password, three per-phone
 * flags are written to the "setting" preferences, and the user is handed back to the launching
 * screen with setResult before the activity finishes. onCreate must inject the views before any
 * handler touches them.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.User;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.UmengRegistrar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRegisterActivity extends BaseActivity {
	@ViewInject(R.id.user_register_telephone_edittext)
	private EditText mTelEditText;
	@ViewInject(R.id.user_getverify_btn)
	private TextView mGetVerifyBtn;

	@ViewInject(R.id.user_register_pwd_edittext)
	private EditText mPwdEditText;
	@ViewInject(R.id.user_register_verify_edittext)
	private EditText mVerifyCodeEditText;

	/**
	 * Seconds left before another code can be requested; the runnable counts it down and sets it
	 * back to 120 when it reaches zero.
	 */
	private int time = 120;
	public static final String TAG = "UserRegisterActivity";
	public static final boolean debug = true;
	@ViewInject(R.id.register_checkbox)
	private CheckBox register_checkbox;
	@ViewInject(R.id.register_text)
	private TextView register_text;

	/**
	 * Shared by the get-code button and the terms link; the view id decides which case runs.
	 */
	@OnClick({ R.id.user_getverify_btn, R.id.register_text })
	private void getVerifyCode(View v) {
		switch (v.getId()) {
		case R.id.user_getverify_btn:
			String tel = mTelEditText.getText().toString();
			if (!StringUtils.isTelNum(tel)) {
				UIHelper.toastMsg(this, "请输入正确的手机号");
			} else {
				// Without agreement to the terms, break leaves the switch before any request is
				// built.
				if (!register_checkbox.isChecked()) {
					Toast.makeText(UserRegisterActivity.this, "请同意用户协议",
							Toast.LENGTH_LONG).show();
					break;
				}
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("tel_no", mTelEditText.getText()
						.toString()));
				list.add(new BasicNameValuePair("type", "1"));
				// The Umeng push registration id of this device is sent along as phone_token.
				String device_token = UmengRegistrar
						.getRegistrationId(UserRegisterActivity.this);
				Log.d("device_token", "..//" + device_token);
				list.add(new BasicNameValuePair("phone_token", device_token));
				// onStart and onStop show and hide the progress dialog around the request whatever
				// its outcome.
				ApiClient.post(ApiClient.USER_GET_VERIFY, list,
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
								// the code comes by SMS to the phone, and the user types it in
								mVerifyCodeEditText.requestFocus();
								// The countdown starts only after the server accepts the request,
								// so an error or failure leaves the button usable for a retry.
								mGetVerifyBtn.setEnabled(false);
								handler.postDelayed(runnable, 1000);
							}

							@Override
							public void onResultError(MError error) {
								UIHelper.toastMsg(UserRegisterActivity.this,
										error.getError_info());
							}

							@Override
							public void onFailure(String error_msg,
									HttpException arg0) {
								UIHelper.toastMsg(UserRegisterActivity.this,
										error_msg);
							}
						});
			}
			break;

		// Opens WebActivity with a title and the terms URL as extras.
		case R.id.register_text:
			Intent intent = new Intent(UserRegisterActivity.this,
					WebActivity.class);
			intent.putExtra("title", "用户协议");
			intent.putExtra("url", ApiClient.TERMS_URL);

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the phone format and that a code was entered; the password is sent as typed.
	 */
	@OnClick(R.id.user_register_btn)
	public void register(View v) {
		String tel = mTelEditText.getText().toString();
		if (!StringUtils.isTelNum(tel)) {
			UIHelper.toastMsg(this, "请输入正确的手机号");
		} else {
			// Final because the anonymous listener reads it later to fill in the User.
			final String pwd = mPwdEditText.getText().toString();
			String verCode = mVerifyCodeEditText.getText().toString();
			if (StringUtils.isEmpty(verCode)) {
				UIHelper.toastMsg(this, "请输入正确的验证码");
			} else {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("tel_no", mTelEditText.getText()
						.toString()));
				list.add(new BasicNameValuePair("password", pwd));
				list.add(new BasicNameValuePair("code", verCode));
				list.add(new BasicNameValuePair("type", "1"));

				ApiClient.post(ApiClient.USER_REGISTER, list,
						new ApiClient.NetWorkLisner() {

							@Override
							public void onStart() {
								showPd();
							}

							@Override
							public void onStop() {
								cancelPd();
							}

							@Override
							public void onResultSuccess(JsonElement bizdata) {
								// bizdata becomes a User, whose phone and password are then set to
								// the values typed on this screen.
								Gson gson = new Gson();
								User user = gson.fromJson(bizdata, User.class);
								user.setUser_phone(mTelEditText.getText()
										.toString());
								user.setUser_pass(pwd);
								UIHelper.toastMsg(UserRegisterActivity.this,
										"注册成功");
								// Preference flags are written before the result is set and the
								// activity finishes.
								initStatus(user);
								// The intent that started this activity carries the new user back
								// together with the result code RESULT_FOR_REGISTERE.
								Intent intent = getIntent();
								intent.putExtra("user", user);
								setResult(UIHelper.RESULT_FOR_REGISTERE, intent);
								finish();
							}

							@Override
							public void onResultError(MError mError) {
								UIHelper.toastMsg(UserRegisterActivity.this,
										mError.getError_info());
							}

							@Override
							public void onFailure(String error_msg,
									HttpException exception) {
								UIHelper.toastMsg(UserRegisterActivity.this,
										error_msg);
							}
						});
			}
		}
	}

	/**
	 * Sets three flags to true in the private "setting" preferences, each key prefixed by the
	 * user's phone, for example "<phone>_family_member_tag"; commit writes synchronously.
	 */
	protected void initStatus(User user) {
		SharedPreferences sp = getSharedPreferences(
				"setting", MODE_PRIVATE);
		String id = user.getUser_phone();
		SharedPreferences.Editor edit = sp.edit();

		edit.putBoolean(id + "_member_invate_tag", true);
		edit.putBoolean(id + "_family_setting_tag", true);
		edit.putBoolean(id + "_family_member_tag", true);
		edit.commit();
	}

	/**
	 * Created during construction on the main thread, so posted runnables run there and may touch
	 * views.
	 */
	Handler handler = new Handler();
	/**
	 * Each tick lowers time by one and shows it; 119 becomes 119000 ms, which the mm:ss pattern
	 * prints as 01:59. It posts itself again while time is above zero, else restores the button.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			time--;
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			long msec = time * 1000;
			mGetVerifyBtn.setText(formatter.format(msec));
			if (time > 0) {
				handler.postDelayed(this, 1000);
			} else {
				mGetVerifyBtn.setEnabled(true);
				mGetVerifyBtn.setText("获取验证码");
				// ready for the next countdown
				time = 120;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		// Fills the @ViewInject fields; the lines below and both click handlers need it done
		// first.
		ViewUtils.inject(UserRegisterActivity.this);
		// The terms checkbox starts checked, so the get-code check passes unless the user clears
		// it.
		register_checkbox.setChecked(true);
		mGetVerifyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		register_text.getPaint().setFakeBoldText(true);
		register_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mGetVerifyBtn.getPaint().setFakeBoldText(true); // 设置字体加粗
	}

}
