/*
 * Shows the user's family motto and photo, fetched from GETFAMILYINFO with no parameters on every
 * onResume. Because of that, returning from MyFamilySettingActivity, opened by go_edit, shows the
 * updated data without any result handling. A null parse result toasts that no family exists;
 * otherwise the info is stored on the application and shown.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.FamilyInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyFamilyActivity extends BaseActivity {
	private TextView textView_jiaxun;
	private ImageView imageView;
	/**
	 * Request code for the settings screen opened by go_edit.
	 */
	public static final int REQUSTCODE = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myfamily);
		
		imageView = (ImageView) findViewById(R.id.iv_myfamily_myicon);
		textView_jiaxun = (TextView) findViewById(R.id.tv_myfamily_myjiaxun);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		requsetgetfamilyinfo();
	}
	
	/**
	 * Takes a View so it can be bound as a click handler from the layout.
	 */
	public void go_edit(View v){
		Intent i = new Intent(this, MyFamilySettingActivity.class);
		startActivityForResult(i,REQUSTCODE);
	}

	//获取家庭风采信息
	private void requsetgetfamilyinfo(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		ApiClient.post(ApiClient.GETFAMILYINFO, params, new ApiClient.NetWorkLisner() {
			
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
				String user_json = gson.toJson(bizdata);
				// Gson gives null for a JSON null body, which leads to the no-family toast.
				FamilyInfo familyInfo = gson.fromJson(bizdata, FamilyInfo.class);
				if (familyInfo==null) {
					Toast.makeText(getApplicationContext(), "您还没有创建家庭", Toast.LENGTH_SHORT).show();
				}else {
					application.setFamilyInfo(familyInfo);
					MyFamilyActivity.this.textView_jiaxun.setText(familyInfo.getFamily_precepts());
					// The photo URL joins the photo name, "_" and the family id, so photo "p" with
					// id 7 becomes GET_IMG + "p_7.jpg".
					ImageLoader.getInstance().displayImage(ApiClient.GET_IMG+familyInfo.getFamily_photo()+"_"+familyInfo.getId()+".jpg", imageView);
				}
				
				
			}
			
			@Override
			public void onResultError(MError bizError) {
				UIHelper.toastMsg(MyFamilyActivity.this, bizError.getError_info());
				System.out.println("----------------------"+bizError.getError_info());
			}
			
			@Override
			public void onFailure(String error, HttpException exception) {
				
				UIHelper.toastMsg(MyFamilyActivity.this, error);
				System.out.println("----------++++++++++++++------------"+error);
			}
		});
	}

	/**
	 * Only delegates; the refresh after editing comes from onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
