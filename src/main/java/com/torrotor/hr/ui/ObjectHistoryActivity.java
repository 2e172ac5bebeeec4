/*
 * Shows the history records of one goods item. onCreate reads the item passed in the "Bean" extra
 * and posts its id to the goods-log endpoint. The network callback replaces the contents of a list
 * that backs the adapter, then refreshes the adapter. Tapping a row whose type is 1 passes that
 * record, again as "Bean", to the history detail screen.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectHistoryAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.ObjectType;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObjectHistoryActivity extends BaseActivity {
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.faxian_lv)
	private ListView faxian_lv;

	/**
	 * Backing list shared with the adapter; it is created once and afterwards only cleared and
	 * refilled, so the adapter keeps reading the same instance.
	 */
	private List<MObjectDetails> detailList;

	private MObjectDetails detailsBean;
	private ObjectHistoryAdapter adapter;

	private ObjectType objectType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history);
		ViewUtils.inject(this);
		title_tv.setText("历史");
		detailList = new ArrayList<MObjectDetails>();
		// The launching intent must carry extras holding an MObjectDetails under "Bean"; its id is
		// the goods_id the request sends.
		detailsBean = (MObjectDetails) getIntent().getExtras().getSerializable(
				"Bean");
		requestGetTransferLis();
		adapter = new ObjectHistoryAdapter(getApplicationContext(), detailList);
		faxian_lv.setAdapter(adapter);
		faxian_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only records with type 1 open a detail screen; taps on any other row do nothing.
				if(ObjectHistoryActivity.this.detailList.get(position).type==1){
					Intent intent=new Intent(ObjectHistoryActivity.this,ObjectHistoryDetailActivity.class);
					Bundle bundle=new Bundle();
					// The detail screen reads this record back from the same "Bean" key.
					bundle.putSerializable("Bean", ObjectHistoryActivity.this.detailList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}				
			}

		});
	}

	private void requestGetTransferLis() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("goods_id", String
				.valueOf(detailsBean.id)));

		ApiClient.post(ApiClient.GETGOODSLOG, data,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
						// onStart shows the progress dialog and onStop hides it, bracketing the
						// request.
						cancelPd();

					}

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();

						String res = gson.toJson(bizdata);
						 // The JsonElement is turned back into a string so Gson can bind it to
						 // ObjectType.
						 objectType=gson.fromJson(res, new TypeToken<ObjectType>(){}.getType());
						// Clearing before addAll replaces the old rows, so running the request
						// again does not duplicate entries.
						detailList.clear();
						detailList.addAll(objectType.list);
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "获取历史物品成功",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(
								ObjectHistoryActivity.this,
								error.getError_info());

					}

					@Override
					public void onFailure(String s, HttpException e) {
						UIHelper.toastMsg(ObjectHistoryActivity.this,
								s);

					}

				});
	}


}
