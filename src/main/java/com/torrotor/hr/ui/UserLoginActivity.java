/*
 * Logs the user in by phone number and password, then syncs the family member list before opening
 * the main screen. login validates the number and sends it with the password and the push
 * registration id. It also clears an exit flag in SharedPreferences, and on success it saves the
 * returned User with the typed password before calling getFamilyMembers. Only when that second
 * request succeeds does the app open the main screen and finish this activity. If the login
 * request itself fails at the network level, the typed password is compared with the saved one.
 * The phone field is filled from the saved login or from the register screen's result.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.FamilyMemberInfo;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserLoginActivity extends BaseActivity {
	@ViewInject(R.id.user_login_telno_edittext)
	private EditText mTelEditText;
	@ViewInject(R.id.user_login_pwd_edittext)
	private EditText mPwdEditText;
	@ViewInject(R.id.user_login_btn)
	private Button mLoginBtn;
	@ViewInject(R.id.image_app)
	private ImageView image_app;
	@OnClick(R.id.user_login_btn)
	public void login(View v) {
		// Final so the callbacks can read them; mPwd is both saved into the user and used for the
		// offline comparison.
		final String mTel = mTelEditText.getText().toString();
		final String mPwd = mPwdEditText.getText().toString();
		if (!StringUtils.isTelNum(mTel)) {
			UIHelper.toastMsg(UserLoginActivity.this, getResources().getString(R.string.user_check_phone));
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("tel_no", mTel));
			nameValuePairs.add(new BasicNameValuePair("password", mPwd));
			// The push registration id from UmengRegistrar is sent as phone_token with the
			// credentials.
			String device_token = UmengRegistrar.getRegistrationId(this);
			Log.d("device_token","..//"+device_token);	
			nameValuePairs.add(new BasicNameValuePair("phone_token", device_token));
			
			// The exit_staus flag is reset to false before the request is sent, so it is cleared
			// even when the login then fails.
			SharedPreferences sp=getSharedPreferences("exit",MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("exit_staus", false);
			// commit writes synchronously, so the flag is stored before the request starts.
			editor.commit();
			
			ApiClient.post(ApiClient.USER_LOGIN, nameValuePairs, new ApiClient.NetWorkLisner() {

				@Override
				public void onStop() {
					cancelPd();
				}

				@Override
				public void onStart() {
					// getFamilyMembers later changes this dialog's text through pd instead of
					// opening a new dialog.
					showPd("登录中");
				}

				@Override
				public void onResultSuccess(JsonElement bizdata) {
					UIHelper.toastMsg(UserLoginActivity.this, "登录成功");
					Log.d("shantest","bizdata " + bizdata.toString());
					Gson gson = new Gson();
					User user = gson.fromJson(bizdata, User.class);
					// The typed password is set on the user before saveLoginInfo, because the
					// offline check in onFailure reads it back through getUser_pass.
					user.setUser_pass(mPwd);
					application.saveLoginInfo(user);
				System.out.println(user.getNick_name()+">>>>>>>>>>>>>>>");
					// Navigation waits for the family sync, so on a sync error the user stays on
					// this screen with the login info already saved.
					getFamilyMembers();
				}

				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(UserLoginActivity.this, error.getError_info());
				}

				@Override
				public void onFailure(String msg, HttpException error) {
					// offline: accept the password stored from the last successful login
					if (mPwd.equals(application.getLoginInfo().getUser_pass())) {
						// On a match the failure message is still shown, and the main screen opens
						// without this activity finishing and without a family list sync.
						UIHelper.toastMsg(UserLoginActivity.this,msg);
						UIHelper.toMain(UserLoginActivity.this);
					} else {
						UIHelper.toastMsg(UserLoginActivity.this,"密码错误");
					}
				}
			});

		}
	}
	@ViewInject(R.id.user_register_btn)
	Button  userRegiserBtn;

	@OnClick(R.id.user_register_btn)
	public void toRegister(View v) {
		UIHelper.toRegister(this);
	}
	@ViewInject(R.id.user_forgetpass_btn)
	Button  userForgetBtn;
	@OnClick(R.id.user_forgetpass_btn)
	public void toForgetPass(View v) {
		UIHelper.toForgetPass(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		ViewUtils.inject(this);
		// The phone field is prefilled only when a non-empty login name is stored.
		if(!"".equals(application.getLoginInfo().getLogin_name())&&application.getLoginInfo().getLogin_name()!=null){
			mTelEditText.setText(application.getLoginInfo().getLogin_name());
		}
		application = (HKApplication) getApplication();
	}

	/**
	 * Holds the list parsed by the latest successful sync, which is also handed to the
	 * application.
	 */
	private List<FamilyMemberInfo> familyMemberInfos;



	/**
	 * Called from login's success callback and posts no parameters. It keeps the login progress
	 * dialog and only changes its text in onStart instead of calling showPd.
	 */
	void getFamilyMembers() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ApiClient.post(ApiClient.GETFAMILYMEMBER, nameValuePairs,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
						cancelPd();
					}

					@Override
					public void onStart() {
						pd.setLoadText("同步数据中，请稍后");
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						String jsonString = gson.toJson(bizdata);
						// Parsed through a TypeToken so Gson returns a typed
						// List<FamilyMemberInfo>.
						familyMemberInfos = gson.fromJson(jsonString, new TypeToken<List<FamilyMemberInfo>>(){}.getType());
					     Log.d("shantest","bizdate ..jia" + bizdata + "size = "+familyMemberInfos.size());
						// The database rows and the in-memory list are both updated before toMain,
						// so the main screen starts with the synced list.
						application.getmFamilyMemberDbImple().updateMemberInfo(familyMemberInfos);
						application.setFamilyMemberInfos(familyMemberInfos);
						UIHelper.toMain(UserLoginActivity.this);
						finish();
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(UserLoginActivity.this, error.getError_info());
						System.out.println("----------------------" + error.getError_info());
					}

					@Override
					public void onFailure(String msg, HttpException error) {
						// Any network failure at this stage shows a fixed retry message rather
						// than msg, and the user stays on the login screen.
						UIHelper.toastMsg(UserLoginActivity.this, "登录失败，请重试！");
						System.out.println("----------++++++++++++++------------" + msg);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("shantest","requestcode is " + requestCode + ",resultcode is " + resultCode + ",data = " + data);
		if (requestCode == UIHelper.REQUSET_FOR_REGISTER && resultCode == UIHelper.RESULT_FOR_REGISTERE) {
			User user = (User) data.getSerializableExtra("user");
			mTelEditText.setText(user.getUser_phone());
		}
	}

}
