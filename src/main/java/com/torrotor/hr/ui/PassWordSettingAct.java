/*
 * Lets a logged-in user change their password. go_checkpassword, which takes a View as Android
 * click handlers do, checks that the two new entries match and then posts the login name, the old
 * password and the new one to the change-password endpoint. On success the new password is stored
 * as "user.pwd" through the application object and the screen closes. onCreate must run first
 * because it binds the three fields and the application reference used by both steps.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassWordSettingAct extends BaseActivity {

	/**
	 * et_old holds the current password, and et_new1 and et_new2 hold the new one and its
	 * confirmation.
	 */
	private EditText et_old;
	private EditText et_new1;
	private EditText et_new2;
	private HKApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		et_old=(EditText)findViewById(R.id.et_password_old);
		et_new1=(EditText)findViewById(R.id.et_password_new1);
		et_new2=(EditText)findViewById(R.id.et_password_new2);
		application=(HKApplication)getApplication();
	}
	public void go_checkpassword(View v){
		// The comparison is an exact string match, so two empty entries also pass and are sent.
		if(et_new1.getText().toString().equals(et_new2.getText().toString())){
			requsetCheckPassWord();   //请求服务器修改密码
		}else{
			Toast.makeText(this, "两次输入的密码不一样", Toast.LENGTH_LONG).show();
			
		}
			
	}
	private void requsetCheckPassWord() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The stored login name is sent as the tel_no parameter.
		params.add(new BasicNameValuePair("tel_no", application.getLoginInfo().getLogin_name()));
		params.add(new BasicNameValuePair("password", et_old.getText().toString()));
		params.add(new BasicNameValuePair("new_password", et_new2.getText().toString()));
		ApiClient.post(ApiClient.CHANGEPASSWORD, params,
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
						UIHelper.toastMsg(PassWordSettingAct.this, "密码修改成功");
						// The field is read when the response arrives, not when the request was
						// made.
						application.setProperty("user.pwd",et_new1.getText().toString());	
						finish();
					}
					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(PassWordSettingAct.this, error.getError_info());
						System.out.println("----------------------"+error.getError_info());
					}
					@Override
					public void onFailure(String mString, HttpException mException) {
						System.out.println("----------++++++++++++++------------"+mString);
						// An exception code of 0 is reported as having no network connection; any
						// other code shows the failure message passed in.
						if (mException.getExceptionCode() == 0) {
							UIHelper.toastMsg(PassWordSettingAct.this, "当前无网络连接");
						} else {
							UIHelper.toastMsg(PassWordSettingAct.this, mString);
						}
					}
				});
	
	}
}
