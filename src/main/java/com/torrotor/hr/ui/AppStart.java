/*
 * Splash screen that fades its layout in and, when the fade ends, routes the user. A first launch
 * goes to ViewPageActivity. A stored login with network logs in again and fetches family members
 * before opening the main screen, while a stored login without network opens the main screen
 * directly, and no login opens the login screen. onStart also merges cookies stored as separate
 * name and value properties into one "cookie" property. loading and getFamilyMembers run as a
 * chain, and the second starts only from the first's success callback.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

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
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 应用程序启动界面
 * 
 */

public class AppStart extends BaseActivity {
	private SharedPreferences mSharedPreferences;
	private List<FamilyMemberInfo> familyMemberInfos;
	View view;
	private boolean isLoading ;
	boolean isFirst;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.app_start, null);
		setContentView(view);//设置app_start布局文件
		ViewUtils.inject(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Read in onStart, so the flag and the fade are refreshed each time the activity becomes
		// visible; "isFirst" counts as true when it was never written.
		mSharedPreferences = getSharedPreferences("homerule",
				MODE_PRIVATE);
		isFirst = mSharedPreferences.getBoolean("isFirst", true);
		
		/**
		 * AlphaAnimation是alpha渐变的意思，fromAlpha为动画开始时候的alpha, toAlpha为动画结束的时候的alpha;
		 */
		AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);
		// The 4000 ms fade is the splash duration, and routing happens only in onAnimationEnd.
		aa.setDuration(4000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFirst) {
					Intent it = new Intent(AppStart.this,ViewPageActivity.class);
					startActivity(it);
					finish();
				}else {
					if (application.isLogin()) {

						if (application.isNetworkConnected()) {
							// Both logged-in branches clear "exit_staus" before leaving;
							// AlarmActivity reads this flag to decide whether to reopen this
							// screen.
							SharedPreferences preferences = getSharedPreferences(
									"exit", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("exit_staus", false);
							editor.commit();
							// The activity is not finished here; only the success callback of
							// getFamilyMembers finishes it.
							loading();
						}else {
							SharedPreferences preferences = getSharedPreferences(
									"exit", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("exit_staus", false);
							editor.commit();
							UIHelper.toMain(AppStart.this);
						}
					} else {
						UIHelper.toLogin(AppStart.this);
						finish();
					}
				}
			}
		});
		
		/**
		 * 兼容低版本cookie
		 */
		HKApplication appContext = (HKApplication)getApplication();
		// When no combined cookie exists but both name and value parts do, it joins them as
		// name=value, stores that, and removes the separate part properties, so the merge happens
		// only once.
		String cookie = appContext.getProperty("cookie");
		if(StringUtils.isEmpty(cookie))
		{
			String cookie_name = appContext.getProperty("cookie_name");
			String cookie_value = appContext.getProperty("cookie_value");
			if(!StringUtils.isEmpty(cookie_name) && !StringUtils.isEmpty(cookie_value))
			{
				cookie = cookie_name+"="+cookie_value;
				appContext.setProperty("cookie", cookie);
				appContext.removeProperty("cookie_domain","cookie_name","cookie_value","cookie_version","cookie_path");
			}
		}
	}
	
	private void redirectTo(){  
        if (application.isLogin()) {
		
        	if (!application.isNetworkConnected())
			UIHelper.toMain(this);
		
		}else {
			Intent intent = new Intent(AppStart.this,UserLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}   
	private void loading(){
		isLoading = true;
		// The login request uses the credentials saved through application.saveLoginInfo, and the
		// Umeng registration id is sent as phone_token.
		final User tbUser = application.getLoginInfo();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no",tbUser.getLogin_name()));
		list.add(new BasicNameValuePair("password", tbUser.getUser_pass()));
		
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.d("device_token","..//"+device_token);
		list.add(new BasicNameValuePair("phone_token", device_token));
		ApiClient.post(ApiClient.USER_LOGIN, list,new ApiClient.NetWorkLisner() {
			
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
				UIHelper.toastMsg(AppStart.this, "登录成功");
					Log.d("shantest", "bizdata "+bizdata.toString());
					Gson gson = new Gson();
					User user = gson.fromJson(bizdata, User.class);
					// The stored password is copied onto the parsed user, so the saved login info
					// still holds it for the next automatic login.
					user.setUser_pass(tbUser.getUser_pass());
					application.saveLoginInfo(user);
					
					// Family members are fetched only after a successful login. On a login error
					// or failure the main screen opens directly with the data already stored.
					getFamilyMembers();
			}
			
			@Override
			public void onResultError(MError error) {
				// Unlike the success path, this activity is not finished here.
				UIHelper.toMain(AppStart.this);

			}
			
			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toMain(AppStart.this);

			}
		});
	
	}
	
	void getFamilyMembers(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Sent with an empty parameter list.
		ApiClient.post(ApiClient.GETFAMILYMEMBER, list,new ApiClient.NetWorkLisner() {
			
			@Override
			public void onStop() {
				cancelPd();
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				// The JsonElement is written back to a string so Gson can parse it into a typed
				// List through TypeToken.
				String jsonString = gson.toJson(bizdata);
				familyMemberInfos = gson.fromJson(jsonString, new TypeToken<List<FamilyMemberInfo>>() {
				}.getType());
				Log.d("shantest", "bizdate ..jia"+bizdata+"size = "+familyMemberInfos.size());
				// The fetched list replaces the family members in both the local database and the
				// application's in-memory copy before the main screen opens.
				application.getmFamilyMemberDbImple().updateMemberInfo(familyMemberInfos);
				application.setFamilyMemberInfos(familyMemberInfos);
				UIHelper.toMain(AppStart.this);
				finish();
			}
			
			@Override
			public void onResultError(MError error) {
				System.out.println("----------------------" + error.getError_info());
				// Errors still open the main screen, without finishing this activity.
				UIHelper.toMain(AppStart.this);
			}
			
			@Override
			public void onFailure(String mString, HttpException mException) {
				System.out.println("----------++++++++++++++------------" + mString);
				UIHelper.toMain(AppStart.this);
			}
		});
	}
	
}
