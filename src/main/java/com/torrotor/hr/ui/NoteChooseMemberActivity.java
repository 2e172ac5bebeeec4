/*
 * Lets the user tick family members in a list copied from the application's cached member list,
 * then returns a flag to the calling screen. When the "isown" extra is false or missing, the
 * logged-in user's own entry is removed first. Taps toggle the adapter's checked list. selectOk
 * ends with RESULT_OK and finishView with RESULT_CANCELED, and both send back the adapter's
 * current flag in the launching intent.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.NoteChooseMemberAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class NoteChooseMemberActivity extends BaseActivity {
	private List<FamilyMemberInfo> familyMemberInfos;
	private NoteChooseMemberAdapter adpt;
	private ListView listView;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_note_choose_member);
		init();

	}

	private void init() {
		listView = (ListView) findViewById(R.id.lv_myfamily_member);
		// Copied into a new list so that the removals below leave the application's own list
		// unchanged.
		familyMemberInfos = new ArrayList<FamilyMemberInfo>(application.getFamilyMemberInfos());
		System.out.println(familyMemberInfos.size()
				+ "-------------------------------------");
		boolean isown = getIntent().getBooleanExtra("isown", false);
		if (!isown) {
			for (int i = 0; i < familyMemberInfos.size(); i++) {
				System.out.println(familyMemberInfos.get(i).getAdd_user_id()
						+ "+++++++++"
						+ application.getLoginInfo().getId());
				// User ids are strings here, so the numeric login id is turned into a string
				// before comparing.
				if (familyMemberInfos
						.get(i)
						.getUser_id()
						.equals(String.valueOf(application.getLoginInfo()
								.getId()))) {

					// Removing shifts the next element into index i, so i is stepped back to check
					// that index again; for example, removing index 2 of 5 makes the old index 3
					// the new index 2, and the loop revisits 2.
					familyMemberInfos.remove(i--);
				}
			}
		}
		adpt = new NoteChooseMemberAdapter(familyMemberInfos, this);

		// The "flag" extra, 0 when absent, is handed to the adapter, and its value at exit goes
		// back to the caller.
		flag = getIntent().getIntExtra("flag", 0);
		adpt.setFlag(flag);
		listView.setAdapter(adpt);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Flips the checked state at the tapped position; this assumes the adapter's
				// checked list lines up one to one with the rows.
				adpt.getmChecked().set(pos, !adpt.getmChecked().get(pos));
				adpt.notifyDataSetChanged();
			}
		});
	}

	private void requsetFamilyMember() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Posts with no parameters and parses a successful reply into a list of FamilyMemberInfo,
		// assigned to familyMemberInfos.
		ApiClient.post(ApiClient.GETFAMILYMEMBER, params, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
				cancelPd();
			}

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onFailure(String mString, HttpException mException) {
				UIHelper.toastMsg(NoteChooseMemberActivity.this, mString);
				System.out
						.println("----------++++++++++++++------------"
								+ mString);
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				String json = gson.toJson(bizdata);
				familyMemberInfos = gson.fromJson(json,
						new TypeToken<List<FamilyMemberInfo>>() {
						}.getType());
				adpt.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(NoteChooseMemberActivity.this,
						error.getError_info());
				System.out.println("----------------------"
						+ error.getError_info());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void selectOk(View v) {
		// Reuses the launching intent as the result, so its original extras go back with "flag"
		// overwritten.
		Intent intent = getIntent();
		intent.putExtra("flag", adpt.getFlag());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finishView(View v) {
		super.finishView(v);
		Intent intent = getIntent();
		intent.putExtra("flag", adpt.getFlag());
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
