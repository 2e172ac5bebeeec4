/*
 * Runs a small form for one goods category. onCreate picks add or edit from the Intent and, when
 * editing, fills the fields from the passed category. go_check checks the name, builds the form
 * parameters and posts them through ApiClient, which wraps the request in the progress dialog
 * through onStart and onStop. Only a successful reply closes the screen; errors show a toast and
 * leave the form open so the user can try again.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.ObjectCategory;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加/编辑物品分类. Extra "isadd" is MaterialsCategoryActivity.ADD (88) or EDIT (99, with the
 * ObjectCategory under "category"). The saved category goes back under "category" with the same
 * code as result code.
 */
public class MaterialsCategoryEditAct extends BaseActivity {
	private TextView tv_title;
	private EditText et_name;
	private EditText et_dec;
	private int isadd;
	private ObjectCategory category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_materialscategoryedit);
		tv_title = (TextView) findViewById(R.id.tv_category_add_title);
		et_name = (EditText) findViewById(R.id.et_categoryadd_name);
		et_dec = (EditText) findViewById(R.id.et_categoryadd_dec);
		// A missing extra counts as add, so callers only need to pass "isadd" when editing.
		isadd = getIntent().getIntExtra("isadd", MaterialsCategoryActivity.ADD);
		if (isadd == MaterialsCategoryActivity.EDIT) {
			// Edit mode needs the category extra; its id is sent again on save to say which
			// category changes.
			category = (ObjectCategory) getIntent().getSerializableExtra("category");
			tv_title.setText("编辑分类");
			et_name.setText(category.name);
			et_dec.setText(category.description);
		} else {
			tv_title.setText("添加分类");
		}
	}

	public void go_check(View v) {
		if (StringUtils.isEmpty(et_name.getText().toString())) {
			UIHelper.toastMsg(this, "请输入分类名称");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (isadd == MaterialsCategoryActivity.EDIT) {
			// The id goes only with edits; an add sends just name and description, and the
			// server's reply supplies the resulting category.
			params.add(new BasicNameValuePair("id", category.id + ""));
		}
		params.add(new BasicNameValuePair("name", et_name.getText().toString()));
		params.add(new BasicNameValuePair("description", et_dec.getText().toString()));
		String url = isadd == MaterialsCategoryActivity.EDIT ? ApiClient.EDIT_CATEGORY : ApiClient.ADD_CATEGORY;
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
				ObjectCategory result = new Gson().fromJson(bizdata, ObjectCategory.class);
				UIHelper.toastMsg(MaterialsCategoryEditAct.this, isadd == MaterialsCategoryActivity.EDIT ? "修改成功" : "添加成功");
				Intent intent = new Intent();
				intent.putExtra("category", result);
				// The result code is the mode itself (88 or 99), not RESULT_OK, so the caller
				// tells an add from an edit by resultCode and reads the server's copy of the
				// category from "category".
				setResult(isadd, intent);
				finish();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MaterialsCategoryEditAct.this, error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(MaterialsCategoryEditAct.this, mString);
			}
		});
	}
}
