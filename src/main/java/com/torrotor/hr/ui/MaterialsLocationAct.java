/*
 * Manages the family's storage positions in one list. requestPositions fetches the whole list and
 * replaces both locationList and the adapter. showEditDialog serves adding (position -1) and
 * editing (a row index). post sends add, edit and delete requests and, on success, calls
 * requestPositions again. An edit dialog reads locationList when it opens to fill the fields, and
 * again when confirmed to get the id.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectLocationAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.ObjectLocation;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 物品位置: the family's storage positions. A long press on a row edits or deletes it;
 * go_addposition adds one. Every change reloads the list from the server.
 */
public class MaterialsLocationAct extends BaseActivity {
	private ListView listView;
	/**
	 * Replaced wholesale on every reload; its order matches the adapter rows, which is why a row
	 * position indexes it directly.
	 */
	private List<ObjectLocation> locationList = new ArrayList<ObjectLocation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_materialslocation);
		listView = (ListView) findViewById(R.id.lv_materialslocation);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MaterialsLocationAct.this);
				// The menu comes from the MaterialsTypeItemArray resource; index 0 edits and any
				// other index deletes, so the array must keep edit first.
				builder.setItems(getResources().getStringArray(R.array.MaterialsTypeItemArray), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//0;编辑 1:删除
						if (which == 0) {
							showEditDialog(position);
						} else {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// Delete needs only the row's server id.
							params.add(new BasicNameValuePair("id", locationList.get(position).id + ""));
							post(ApiClient.DELETE_POSITION, params, "删除成功");
						}
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning true consumes the long press so it is not also handled as a normal
				// click.
				return true;
			}
		});
		requestPositions();
	}

	public void go_addposition(View v) {
		// -1 selects add mode in showEditDialog.
		showEditDialog(-1);
	}

	/** 添加(position为-1)或编辑位置 */
	private void showEditDialog(final int position) {
		View layout = View.inflate(this, R.layout.activity_materialslocationaddr, null);
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_addposition_title);
		final EditText et_name = (EditText) layout.findViewById(R.id.et_addposition_name);
		final EditText et_dec = (EditText) layout.findViewById(R.id.et_addposition_dec);
		if (position >= 0) {
			tv_title.setText("编辑位置");
			et_name.setText(locationList.get(position).name);
			et_dec.setText(locationList.get(position).description);
		} else {
			tv_title.setText("添加位置");
		}
		// Cancel just closes the dialog without any request.
		new AlertDialog.Builder(this).setView(layout).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With an empty name only a toast appears; the positive button still
						// closes the dialog, so the typed description is lost.
						if (StringUtils.isEmpty(et_name.getText().toString())) {
							UIHelper.toastMsg(MaterialsLocationAct.this, "请输入位置名称");
							return;
						}
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						if (position >= 0) {
							// The id marks the request as an edit of that row; the same position
							// test then picks EDIT_Position over ADD_Position.
							params.add(new BasicNameValuePair("id", locationList.get(position).id + ""));
						}
						params.add(new BasicNameValuePair("name", et_name.getText().toString()));
						params.add(new BasicNameValuePair("description", et_dec.getText().toString()));
						if (position >= 0) {
							post(ApiClient.EDIT_Position, params, "修改成功");
						} else {
							post(ApiClient.ADD_Position, params, "添加成功");
						}
					}
				}).show();
	}

	/** 添加、修改、删除位置, 成功后重新加载列表 */
	private void post(String url, List<NameValuePair> params, final String okText) {
		// Shared by add, edit and delete: only the URL, parameters and okText differ per caller,
		// and success reloads the whole list instead of changing locationList locally.
		ApiClient.post(url, params, new ApiClient.NetWorkLisner() {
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
				UIHelper.toastMsg(MaterialsLocationAct.this, okText);
				requestPositions();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MaterialsLocationAct.this, error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MaterialsLocationAct.this, mString);
			}
		});
	}

	private void requestPositions() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Posts an empty parameter list: the request itself names no family.
		ApiClient.post(ApiClient.GETALLMATERIALSPOSATION, params, new ApiClient.NetWorkLisner() {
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
				// A new list and a new adapter built on it each time, so row positions and
				// locationList indexes stay in step.
				locationList = new Gson().fromJson(bizdata, new TypeToken<List<ObjectLocation>>() {
				}.getType());
				listView.setAdapter(new ObjectLocationAdapter(MaterialsLocationAct.this, locationList));
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MaterialsLocationAct.this, error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MaterialsLocationAct.this, mString);
			}
		});
	}
}
