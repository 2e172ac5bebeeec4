/*
 * Lets the logged-in user change their nickname. The field starts with the stored nickname, and
 * changeName checks the input before posting it to the server. On success the application's
 * nickname is updated, the result is set to OK, the screen closes, and requsetFamilyMember
 * refetches the family member list. Both requests drive the activity's progress dialog through
 * showPd and cancelPd. The fetched list is written both to the family member database helper and
 * to the application's in-memory copy.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserChangeNameActivity extends BaseActivity {

	/**
	 * Stays null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.et_dialog_changename)
	EditText mNameEditText;
	private List<FamilyMemberInfo> familyMemberInfos;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_name);
		// Must follow setContentView so the injected views exist before mNameEditText is used on
		// the next line.
		ViewUtils.inject(this);
		mNameEditText.setText(application.getLoginInfo().getNick_name());
	}

	/**
	 * No request is sent for empty input or for a name equal to the current one; for example, a
	 * stored nickname of "abc" left unchanged only produces a toast.
	 */
	public void changeName(View v) {
		String name = mNameEditText.getText().toString();
		if (StringUtils.isEmpty(name)) {
			UIHelper.toastMsg(this, "请输入昵称");
		} else {
			if (name.equals(application.getLoginInfo().getNick_name())) {
				Toast.makeText(getApplicationContext(), "请修改你的昵称",
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The field is read again here; the click handler runs on the UI thread, so this
			// matches the text checked above.
			nameValuePairs.add(new BasicNameValuePair("nick_name",mNameEditText.getText().toString()));
			ApiClient.post(ApiClient.MOFNICKNAME, nameValuePairs, new ApiClient.NetWorkLisner() {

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
					UIHelper.toastMsg(UserChangeNameActivity.this, "昵称修改成功");
					requsetFamilyMember();
					// The captured name is stored locally only after the server accepted it, so
					// the local nickname matches the server's.
					application.modifyNickName(name);
					// RESULT_OK tells the starting activity that the nickname changed.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(UserChangeNameActivity.this, error.getError_info());
					System.out.println("----------------------"+error.getError_info());
				}

				@Override
				public void onFailure(String msg, HttpException error) {
					// An exception code of 0 is treated as no HTTP response at all, so a
					// no-connection message replaces the server text.
					if(error.getExceptionCode() == 0){
						UIHelper.toastMsg(UserChangeNameActivity.this, "当前无网络连接");
					}else{
						UIHelper.toastMsg(UserChangeNameActivity.this, msg);
					}
					System.out.println("----------++++++++++++++------------"+msg);
				}
			});
		}
	}
	/**
	 * Posts an empty parameter list to GETFAMILYMEMBER. On success it replaces both the database
	 * rows, through updateMemberInfo, and the application's cached list with the parsed result.
	 */
	private void requsetFamilyMember() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ApiClient.post(ApiClient.GETFAMILYMEMBER, nameValuePairs,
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
						Gson gson = new Gson();
						// bizdata is turned back into a string and parsed with a TypeToken so that
						// Gson builds a typed List<FamilyMemberInfo>, which a raw List class
						// cannot describe.
						String jsonString = gson.toJson(bizdata);
						familyMemberInfos=application.getFamilyMemberInfos();
						familyMemberInfos = gson.fromJson(jsonString, new TypeToken<List<FamilyMemberInfo>>(){}.getType());
						application.getmFamilyMemberDbImple().updateMemberInfo(familyMemberInfos);
						application.setFamilyMemberInfos(familyMemberInfos);
					}

					@Override
					public void onResultError(MError error) {
						UIHelper.toastMsg(UserChangeNameActivity.this, error.getError_info());
						System.out.println("----------------------"+error.getError_info());
					}

					@Override
					public void onFailure(String msg, HttpException error) {
						UIHelper.toastMsg(UserChangeNameActivity.this, msg);
						System.out.println("----------++++++++++++++------------"+msg);
					}
				});

	}

}
