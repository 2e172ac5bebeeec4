/*
 * Shows one merchant's details from the ObjectRepairDetailBean passed in the intent extras under
 * "bean": labelled text views are filled from its getters, and its logo is loaded from the image
 * server into logo_iv.
 */
package com.torrotor.hr.ui;

import android.graphics.Bitmap;
import com.torrotor.hr.net.ApiClient;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.ObjectRepairDetailBean;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ObjectWelfareDetailActivity extends BaseActivity{

	@ViewInject(R.id.logo_iv)
	private ImageView logo_iv;
	@ViewInject(R.id.name_tv)
	private TextView name_tv;
	@ViewInject(R.id.adress_tv)
	private TextView adress_tv;
	@ViewInject(R.id.tel_tv)
	private TextView tel_tv;
	@ViewInject(R.id.phone_tv)
	private TextView phone_tv;
	@ViewInject(R.id.youbian_tv)
	private TextView youbian_tv;
	@ViewInject(R.id.contact_tv)
	private TextView contact_tv;
	@ViewInject(R.id.content_tv)
	private TextView content_tv;
	@ViewInject(R.id.duixiang_introduce_tv)
	private TextView duixiang_introduce_tv;
	private ObjectRepairDetailBean mBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_welfare_detail);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Needs extras holding a serializable bean under "bean"; with no extras at all,
		// getExtras() returns null and this line throws.
		mBean =(ObjectRepairDetailBean) getIntent().getExtras()
		.get("bean");
		name_tv.setText("名称："+mBean.getName());
		adress_tv.setText("地址："+mBean.getAddress());
		tel_tv.setText("联系方式："+mBean.getCharger_contact());
		phone_tv.setText("电话:"+mBean.getTel());
		youbian_tv.setText("邮编："+mBean.getPost_code());
		contact_tv.setText("联系人"+mBean.getCharger_name());
		content_tv.setText(mBean.getIntroduction());
		duixiang_introduce_tv.setText(mBean.getReceiver_introduction());
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha; the same drawable shows
		// while loading and on failure.
		BitmapUtils  mBitmapUtils = new BitmapUtils(getApplicationContext());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Example: a logo value of abc loads GET_IMG followed by abc_0.jpg.
		mBitmapUtils.display(logo_iv,
				ApiClient.GET_IMG + mBean.getLogo()
						+ "_0.jpg");
		
	}

	 
}
