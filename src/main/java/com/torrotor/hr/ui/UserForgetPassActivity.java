/*
 * Resets a forgotten password in two server calls. getVerifyCode asks the server to send a
 * verification code for the phone number. register then submits the number, the new password and
 * the typed code to USER_MODIFY_PASS. Both handlers check the number with StringUtils.isTelNum
 * before any request, and both show the shared progress dialog while their request runs. Server
 * error info and network failure messages are shown as toasts.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserForgetPassActivity extends BaseActivity {

	public static final String TAG = "UserForgetPassActivity";
	public static final boolean debug = true;

	@ViewInject(R.id.user_telephone_edittext)
	private EditText mTelEditText;
	@ViewInject(R.id.user_verify_edittext)
	private EditText mVerifyCodeEditText;
	@ViewInject(R.id.user_getverify_btn)
	private Button mGetVerifyBtn;
	@ViewInject(R.id.user_pwd_edittext)
	private EditText mPwdEditText;

	/**
	 * First step: the code is only requested here, never read or stored. The number must pass
	 * isTelNum or nothing is sent.
	 */
	@OnClick(R.id.user_getverify_btn)
	private void getVerifyCode(View v) {
		String mTel = mTelEditText.getText().toString();
		if (!StringUtils.isTelNum(mTel)) {
			UIHelper.toastMsg(this, "请输入正确的手机号");
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("tel_no", mTelEditText.getText().toString()));
			// type is sent as a fixed value alongside tel_no on every code request.
			nameValuePairs.add(new BasicNameValuePair("type", "2"));
			ApiClient.post(ApiClient.USER_GET_VERIFY, nameValuePairs, new ApiClient.NetWorkLisner() {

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
				}

				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(UserForgetPassActivity.this, error.getError_info());
				}

				@Override
				public void onFailure(String msg, HttpException error) {
					UIHelper.toastMsg(UserForgetPassActivity.this, msg);
				}
			});
		}
	}

	/**
	 * Second step: validates the phone number and requires a non-empty code, then posts number,
	 * password and code together. The password is sent as typed, with no local check.
	 */
	@OnClick(R.id.user_forgetpass_btn)
	public void register(View v) {
		String mTel = mTelEditText.getText().toString();
		if (!StringUtils.isTelNum(mTel)) {
			UIHelper.toastMsg(this, "请输入正确的手机号");
		} else {
			final String mPwd = mPwdEditText.getText().toString();
			String mVerifyCode = mVerifyCodeEditText.getText().toString();
			// Only emptiness is tested here; whether the code is correct is left to the server's
			// reply.
			if (StringUtils.isEmpty(mVerifyCode)) {
				UIHelper.toastMsg(this, "请输入正确的验证码");
			} else {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("tel_no", mTelEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password", mPwd));
				nameValuePairs.add(new BasicNameValuePair("code", mVerifyCode));
				ApiClient.post(ApiClient.USER_MODIFY_PASS, nameValuePairs, new ApiClient.NetWorkLisner() {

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
						UIHelper.toastMsg(UserForgetPassActivity.this, "修改密码成功");
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(UserForgetPassActivity.this, error.getError_info());
					}

					@Override
					public void onFailure(String msg, HttpException error) {
						UIHelper.toastMsg(UserForgetPassActivity.this,msg);
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_pass);
		// Must follow setContentView; it injects the fields and binds both @OnClick handlers.
		ViewUtils.inject(this);
	}

}
