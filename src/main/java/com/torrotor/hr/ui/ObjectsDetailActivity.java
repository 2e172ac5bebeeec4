/*
 * Shows one item's details fetched from the server and offers a popup menu of actions on it.
 * onCreate inflates the layout, injects the annotated views and posts the id from the launching
 * intent. The success callback fills the text views and the image grid, and it replaces the shared
 * details object. The menu is rebuilt on every tap of the menu button, so its transfer entry
 * reflects the current details.status. Each menu action opens another screen with details or its
 * id, or, when status is 2, posts a cancel-transfer request that resets status to 0 on success.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectImageAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.widget.MyMesureGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObjectsDetailActivity extends BaseActivity {
	/**
	 * Each annotated view field is filled by ViewUtils.inject in onCreate and stays null until
	 * then.
	 */
	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	@ViewInject(R.id.name_tv)
	TextView name_et;
	@ViewInject(R.id.catogrey_tv)
	TextView catogrey_tv;
	@ViewInject(R.id.pinpai_tv)
	TextView pinpai_tv;
	@ViewInject(R.id.buy_date_tv)
	TextView buy_date_tv;
	@ViewInject(R.id.buy_price_et)
	TextView buy_price_et;
	@ViewInject(R.id.desprition_tv)
	TextView desprition_tv;
	@ViewInject(R.id.shuzhu_tv)
	TextView shuzhu_tv;
	@ViewInject(R.id.kejian_people_tv)
	TextView kejian_people_tv;
	@ViewInject(R.id.kongjian_location_tv)
	TextView kongjian_location_tv;
	@ViewInject(R.id.picture_gridview)
	MyMesureGridView picture_gridview;
	@ViewInject(R.id.objec_finish)
	ImageButton objec_finish;
	@ViewInject(R.id.catogrey_relative)
	RelativeLayout catogrey_relative;
	@ViewInject(R.id.pinpai_relative)
	RelativeLayout pinpai_relative;
	@ViewInject(R.id.shuzhu_relative)
	RelativeLayout shuzhu_relative;
	@ViewInject(R.id.kejian_people_relative)
	RelativeLayout kejian_people_relative;
	@ViewInject(R.id.kongjian_location_relative)
	RelativeLayout kongjian_location_relative;
	@ViewInject(R.id.buy_price_relative)
	RelativeLayout buy_price_relative;
	@ViewInject(R.id.buy_date_relative)
	RelativeLayout buy_date_relative;

	/**
	 * Holds the popup from the most recent menu tap; the menu listener and the cancel-transfer
	 * callback dismiss whichever popup this currently refers to.
	 */
	private PopupWindow popWindow;
	/**
	 * Starts as an empty object so the menu and actions can read it before the detail request
	 * returns; only the success callback replaces it.
	 */
	private MObjectDetails details = new MObjectDetails();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectdetail);
		// Injection must follow setContentView so the ids resolve against the inflated layout, and
		// must precede the request whose callback writes into these views.
		ViewUtils.inject(this);
		requestGetGoodsInfo();

	}

	/**
	 * Handles the back button and the button that opens the action menu.
	 */
	@OnClick({ R.id.objec_finish, R.id.return_ib })
	public void onclickTotal(View v) {
		switch (v.getId()) {
		case R.id.return_ib:
			ObjectsDetailActivity.this.finish();
			break;
		case R.id.objec_finish:
			// 生成popwindow
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.popwindow_objectdetail, null);
			// The popup layout is inflated fresh on each tap, so the views and listeners below
			// belong only to this popup.
			TextView pop_weixiu = (TextView) view
					.findViewById(R.id.pop_weixiu);
			TextView pop_zhuanzeng = (TextView) view
					.findViewById(R.id.pop_zhuanzeng);
			TextView pop_zhuanrang = (TextView) view
					.findViewById(R.id.pop_zhuanrang);
			TextView pop_feiqi = (TextView) view
					.findViewById(R.id.pop_feiqi);
			TextView pop_xiugai = (TextView) view
					.findViewById(R.id.pop_xiugai);
			TextView pop_xiuli = (TextView) view
					.findViewById(R.id.pop_xiuli);
			TextView pop_delete = (TextView) view
					.findViewById(R.id.pop_delete);
			TextView pop_history = (TextView) view
					.findViewById(R.id.pop_history);
			// In status 2 the transfer entry is relabelled to its cancel text, matching the
			// listener branch that posts the cancel request instead of opening a form.
			if(details.status==2){
				pop_zhuanrang.setText("取消转让");
				
			}
			// Each entry gets its own listener instance; they hold no state and dispatch only on
			// the tapped view's id.
			pop_weixiu.setOnClickListener(new onclickListtener());
			pop_zhuanzeng.setOnClickListener(new onclickListtener());
			pop_zhuanrang.setOnClickListener(new onclickListtener());
			pop_feiqi.setOnClickListener(new onclickListtener());
			pop_xiugai.setOnClickListener(new onclickListtener());
			pop_history.setOnClickListener(new onclickListtener());
			pop_xiuli.setOnClickListener(new onclickListtener());
			pop_delete.setOnClickListener(new onclickListtener());
			// The width evaluates to WRAP_CONTENT: WRAP_CONTENT is -2, and 100 * -2 / 70 = -200 /
			// 70, which integer division truncates to -2.
			popWindow = new PopupWindow(view,
					100*RelativeLayout.LayoutParams.WRAP_CONTENT/70,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With a background set and outside touch enabled, a touch outside the popup dismisses
			// it.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setOutsideTouchable(true);
			// 设置popwindow显示位置
			popWindow.showAsDropDown(objec_finish, -100, 0);
			break;

		}
	}

	/**
	 * Routes each popup entry to its action; pop_weixiu, pop_zhuanzeng, pop_feiqi and pop_xiugai
	 * finish this screen after launching, while the others leave it open underneath.
	 */
	public class onclickListtener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_weixiu:
				Intent intent = new Intent(ObjectsDetailActivity.this,
						ObjectRepairListAcitivyt.class);
				ObjectsDetailActivity.this.startActivity(intent);
				popWindow.dismiss();
				ObjectsDetailActivity.this.finish();
				
				break;
			case R.id.pop_zhuanzeng:
				Intent intent1 = new Intent(ObjectsDetailActivity.this,
						ObjectWelfareList.class);
				ObjectsDetailActivity.this.startActivity(intent1);
				popWindow.dismiss();
				ObjectsDetailActivity.this.finish();
				
				break;
			case R.id.pop_zhuanrang:
				
				// Reads the same status used when the label was set; after a successful cancel it
				// becomes 0, so the next menu opens the transfer form instead.
				if(details.status==2){
					requestTransfer();
				}else {
					Intent intent2 = new Intent(ObjectsDetailActivity.this,
							ObjectAbandonedActivity.class);
					Bundle bundle = new Bundle();
					// pop_feiqi, pop_zhuanrang, pop_xiuli and pop_delete all open
					// ObjectAbandonedActivity with the serialized details and differ only in this
					// code: 1, 2, 3 and 4 respectively.
					bundle.putInt("isAbandoned", 2);
					bundle.putSerializable("Bean", details);
					intent2.putExtras(bundle);
					ObjectsDetailActivity.this.startActivity(intent2);
					// This branch does not finish the activity, so going back returns to this
					// detail view.
					popWindow.dismiss();
				}
				
				
				break;
			case R.id.pop_feiqi:
				Intent intent3 = new Intent(ObjectsDetailActivity.this,
						ObjectAbandonedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("isAbandoned", 1);
				bundle.putSerializable("Bean", details);
				intent3.putExtras(bundle);
				ObjectsDetailActivity.this.startActivity(intent3);
				popWindow.dismiss();
				ObjectsDetailActivity.this.finish();
				
				break;
			case R.id.pop_xiugai:

				Toast.makeText(getApplicationContext(), "nihao", Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent(ObjectsDetailActivity.this,
						ObjectModifyActivity.class);
				Bundle bundle1 = new Bundle();
				// Only the id is passed here, not the whole details object as the other entries
				// do.
				bundle1.putInt("id", details.id);
				intent4.putExtras(bundle1);
				ObjectsDetailActivity.this.startActivity(intent4);
				popWindow.dismiss();
				ObjectsDetailActivity.this.finish();
				
				break;
			case R.id.pop_xiuli:
				Intent intent5 = new Intent(ObjectsDetailActivity.this,
						ObjectAbandonedActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("isAbandoned", 3);
				bundle2.putSerializable("Bean", details);
				intent5.putExtras(bundle2);
				ObjectsDetailActivity.this.startActivity(intent5);
				popWindow.dismiss();
				
				break;
			case R.id.pop_delete:
				Intent intent6 = new Intent(ObjectsDetailActivity.this,
						ObjectAbandonedActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putInt("isAbandoned", 4);
				bundle3.putSerializable("Bean", details);
				intent6.putExtras(bundle3);
				ObjectsDetailActivity.this.startActivity(intent6);
				popWindow.dismiss();
				
				break;
			case R.id.pop_history:
				Intent intent7 = new Intent(ObjectsDetailActivity.this,
						ObjectHistoryActivity.class);
				Bundle bundle4 = new Bundle();
				
				// History receives the serialized details under the same Bean key the
				// ObjectAbandonedActivity entries use.
				bundle4.putSerializable("Bean", details);
				intent7.putExtras(bundle4);
				ObjectsDetailActivity.this.startActivity(intent7);
				popWindow.dismiss();
				
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 获取物品详情
	 * 
	 * @return void
	 * 
	 */
	private void requestGetGoodsInfo() {
		// 获取物品详情
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id comes from the launching intent; if the extra is missing it defaults to 0 and
		// that value is posted.
		params.add(new BasicNameValuePair("id", String.valueOf(getIntent()
				.getIntExtra("id", 0))));
		ApiClient.post(ApiClient.GOODS_GETGOODSINFO, params,
				new ApiClient.NetWorkLisner() {
					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						// Serializing the JsonElement back to a string and parsing it yields a
						// typed MObjectDetails; assigning it to details lets later menu taps see
						// the loaded status and id.
						String json = gson.toJson(bizdata);
						details = gson.fromJson(json,
								new TypeToken<MObjectDetails>() {
								}.getType());
						name_et.setText(details.name);
						catogrey_tv.setText(details.category_name);
						pinpai_tv.setText(details.band);
						buy_date_tv.setText(details.buy_date);
						// Concatenation converts price to a String before it is set as text.
						buy_price_et.setText(details.price + "");
						desprition_tv.setText(details.description);
						shuzhu_tv.setText(details.owner_user);
						kejian_people_tv.setText(details.visible_user);
						kongjian_location_tv.setText(details.position_name);
						// 显示gridview
						String tempImages[] = details.img_ids.split(",");
						List<String> temps = new ArrayList<String>();
						for (int i = 0; i < tempImages.length; i++) {
							temps.add(tempImages[i]);
						}
						// 显示gridview
						ObjectImageAdapter adapter = new ObjectImageAdapter(
								temps, ObjectsDetailActivity.this.getApplicationContext(),details.family_id);
						picture_gridview.setAdapter(adapter);
						
					}

					@Override
					public void onResultError(MError error) {
						// Server-reported errors and transport failures are only toasted; the
						// views keep their layout defaults and details stays the empty
						// placeholder.
						UIHelper.toastMsg(ObjectsDetailActivity.this,
								error.getError_info());
					}

					@Override
					public void onFailure(String mString,
							HttpException mException) {
						UIHelper.toastMsg(ObjectsDetailActivity.this,
								mString);
					}

					@Override
					public void onStop() {
						// Pairs with showPd in onStart.
						cancelPd();
					}
				});

	}
	/**
	 * Posts the current item's id to cancel its transfer; reached only from the menu when
	 * details.status is 2.
	 */
	private void requestTransfer() {
		// 取消转让
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(details.id)));
		ApiClient.post(ApiClient.GOODS_CANCELTRANSFER, params,
				new ApiClient.NetWorkLisner() {
					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Toast.makeText(getApplicationContext(), "取消转让成功", Toast.LENGTH_SHORT).show();
						// The item is no longer on transfer, so the menu offers transfer again.
						details.status=0;
						// Dismisses the popup that triggered the request; the transfer entry's
						// label is rebuilt from status on the next menu tap.
						popWindow.dismiss();
						
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(ObjectsDetailActivity.this,
								error.getError_info());
					}

					@Override
					public void onFailure(String mString,
							HttpException mException) {
						UIHelper.toastMsg(ObjectsDetailActivity.this,
								mString);
					}

					@Override
					public void onStop() {
						cancelPd();
					}
				});

	}
	



}
