/*
 * Shows one donation record read-only. onCreate hides the finish button and requests the record by
 * the "id" extra. The success callback fills the fields from the reply's "data" object, disables
 * editing and hides both sound images.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.XiuLiDetailBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyJuanZengDetailActitivty extends BaseActivity{

	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	
	@ViewInject(R.id.objec_finish)
	ImageButton objec_finish;
	
	@ViewInject(R.id.repair_shangjia_et)
	TextView repair_shangjia_et;
	
	@ViewInject(R.id.date_tv)
	TextView date_tv;
	
	@ViewInject(R.id.desprition)
	EditText desprition;

	@ViewInject(R.id.phonenumber_tv)
	EditText phonenumber_tv;
	
	@ViewInject(R.id.name_tv)
	TextView name_tv;

	@ViewInject(R.id.sound_imageView1)
	private ImageView sound_imageView1;

	@ViewInject(R.id.sound_imageView2)
	private ImageView sound_imageView2;
	
	private MObjectDetails detailsBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectjuanzeng);
		ViewUtils.inject(this);
		// The finish button is hidden because this screen only displays a record.
		objec_finish.setVisibility(View.GONE);
		getJuanZeng();
	}

	@OnClick(R.id.return_ib)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_ib:
			finish();
			break;
		}
	
	}

	private void getJuanZeng() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The "id" extra carries the goods_id; if it is absent, 0 is sent.
		params.add(new BasicNameValuePair("goods_id", String.valueOf(getIntent().getIntExtra("id", 0))));
		ApiClient.post(ApiClient.GETDONORLOG,params , new ApiClient.NetWorkLisner() {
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
				gson.toJson(bizdata);
				// The reply must hold a "data" object, whose fields Gson maps onto XiuLiDetailBean
				// by name.
				JsonObject data=bizdata.getAsJsonObject().getAsJsonObject("data");
				XiuLiDetailBean bean = gson.fromJson(data.toString(),new TypeToken<XiuLiDetailBean>(){}.getType());
				name_tv.setText(bean.getGoods_name());
				System.out.println("=============="+bean.getGoods_name()+bean.getDescription());
				desprition.setText(bean.getDescription());
				repair_shangjia_et.setText(bean.getDonor_name());
				date_tv.setText(bean.getDonor_date());
				phonenumber_tv.setText(bean.getDonor_contact());
				// The editable fields are disabled, so the layout shows the record read-only.
				phonenumber_tv.setEnabled(false);
				desprition.setEnabled(false);
				// Both sound images are hidden, since this record shows only text.
				sound_imageView1.setVisibility(View.GONE);
				sound_imageView2.setVisibility(View.GONE);
				
			}

			@Override
			public void onResultError(MError error) {
				// On a server error or network failure, the screen only shows a toast and the
				// fields keep their layout defaults.
				UIHelper.toastMsg(MyJuanZengDetailActitivty.this, error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MyJuanZengDetailActitivty.this, mString);
			}
		});
	
	}
}
