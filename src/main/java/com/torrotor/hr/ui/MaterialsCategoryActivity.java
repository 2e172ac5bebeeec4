/*
 * Lists the current user's object categories. They come from a JSON copy cached in an application
 * property keyed "object_list" plus the user id, or from the server when that property is absent.
 * A long press offers edit, which opens MaterialsCategoryEditAct and remembers the row, or delete,
 * which asks the server and drops the row on success; go_addcategory opens the same editor for a
 * new category. Results return through onActivityResult, and onDestroy writes the list back to the
 * cached property. toolsList is the list the adapter shows, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.MaterialsTypeAdpt;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.ObjectCategory;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MaterialsCategoryActivity extends BaseActivity {

	private ListView listView;
	private List<ObjectCategory> toolsList;
	private MaterialsTypeAdpt adpt;
	HKApplication application;
	/**
	 * Row sent to the editor; -1 means no edit is pending.
	 */
	private int isEditPosition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_materials_type);
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.lv_myfamily_member);
		listView.setOnItemLongClickListener(new MyOnItemLongClickListener());
		
		toolsList = new ArrayList<ObjectCategory>();

		requsetWuPin();
	}
     
	class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,final int posation, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MaterialsCategoryActivity.this);
			// Item index 0 edits and any other index deletes, so the order of
			// R.array.MaterialsTypeItemArray must match this.
			builder.setItems(getResources().getStringArray(R.array.MaterialsTypeItemArray),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                          //0;编辑 1:删除：
							if(which == 0){
							    Intent i = new Intent(MaterialsCategoryActivity.this, MaterialsCategoryEditAct.class);
							    isEditPosition = posation;
								i.putExtra("isadd", EDIT);
								i.putExtra("category", toolsList.get(posation));
								startActivityForResult(i, EDIT);
							}else{
								requsetDeleteWuPin(posation);
							}
							dialog.dismiss();
						}
			});
			builder.show();
			// Returning false leaves the long click unconsumed.
			return false;
		}
	}

    
    
    /**
     * These values serve both as request codes and as the result codes onActivityResult tests, so
     * a change applies only when the editor returns EDIT or ADD as its result code.
     */
    public static final int EDIT = 99 ;
    public static final int ADD = 88 ;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode.
		if(resultCode == EDIT){
			ObjectCategory category = (ObjectCategory)data.getSerializableExtra("category");
			if(category!=null&&isEditPosition!=-1){
			// Fields are copied into the existing object rather than replacing it, so the row the
			// adapter holds is updated in place.
			toolsList.get(isEditPosition).add_time = category.add_time;
			toolsList.get(isEditPosition).add_user_id = category.add_user_id;
			toolsList.get(isEditPosition).deleted = category.deleted;
			toolsList.get(isEditPosition).description = category.description;
			toolsList.get(isEditPosition).family_id = category.family_id;
			toolsList.get(isEditPosition).id = category.id;
			toolsList.get(isEditPosition).modify_user_id = category.modify_user_id;
			toolsList.get(isEditPosition).name = category.name;
			toolsList.get(isEditPosition).update_time = category.update_time;
			}
			adpt.notifyDataSetChanged();
		}else if(resultCode == ADD){
			ObjectCategory category = (ObjectCategory)data.getSerializableExtra("category");
			if(category!=null)
			toolsList.add(0,category);
			if(adpt!=null)
			adpt.notifyDataSetChanged();
		}
	}
    
    //删除物品
    private void requsetDeleteWuPin(final int position){

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The server deletes by category id. The position captured at long-press time is used
		// again to remove the row after success.
		list.add(new BasicNameValuePair("id",toolsList.get(position).id+""));
		
		ApiClient.post(ApiClient.DELETE_CATEGORY, list,new ApiClient.NetWorkLisner() {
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
				  toolsList.remove(position);
					Toast.makeText(MaterialsCategoryActivity.this, "删除成功",Toast.LENGTH_LONG).show();	
	                adpt.notifyDataSetChanged();
					
			}
			
			@Override
			public void onResultError(MError error) {
				UIHelper.toastMsg(MaterialsCategoryActivity.this, error.getError_info());
					System.out.println("----------------------" + error.getError_info());
					
				}
				
			@Override
			public void onFailure(String mString, HttpException mException) {
					UIHelper.toastMsg(MaterialsCategoryActivity.this, mString);
					System.out.println("----------++++++++++++++------------" + mString);

				}
		});

}


	private void requsetWuPin(){
		application = (HKApplication) getApplication();
		System.out.println("____________________+++++++++++++++++"+application.getLoginInfo().getId());
		// Any non-null cached property, even an empty JSON list, skips the network request.
		if (application.getProperty("object_list" + application.getLoginInfo().getId()) != null) {
			Log.d("shantest", "if  ..........."+application.getProperty("object_list"));

			Gson gson = new Gson();
			String jsonString = application.getProperty("object_list" + application.getLoginInfo().getId());
			toolsList = gson.fromJson(
					jsonString,
					new TypeToken<List<ObjectCategory>>() {
			}.getType());

			// The adapter is created only once the list exists, so adpt stays null until cached or
			// server data has loaded.
			adpt = new MaterialsTypeAdpt(this, toolsList);
	        listView.setAdapter(adpt);
			
		} else {
			System.out.println("_________________________________________________");
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			ApiClient.post(ApiClient.GOODS_GETALLCATERGORY, list,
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
							String jsonString = gson.toJson(bizdata);

							// The raw server JSON is cached before parsing, so reopening the
							// screen reads it without a request.
							application.setProperty("object_list" + application.getLoginInfo().getId(), jsonString);

							toolsList = gson.fromJson(
									jsonString,
									new TypeToken<List<ObjectCategory>>() {
									}.getType());
							adpt = new MaterialsTypeAdpt(MaterialsCategoryActivity.this, toolsList);
							listView.setAdapter(adpt);

						}

						@Override
						public void onResultError(MError error) {
							UIHelper.toastMsg(MaterialsCategoryActivity.this, error.getError_info());
							System.out.println("----------------------" + error.getError_info());

						}

						@Override
						public void onFailure(String mString, HttpException mException) {
							UIHelper.toastMsg(MaterialsCategoryActivity.this, mString);
							System.out.println("----------++++++++++++++------------" + mString);

						}
					});
		}

	}
	
	
	public void go_addcategory(View view){
		Intent i = new Intent(MaterialsCategoryActivity.this, MaterialsCategoryEditAct.class);
		i.putExtra("isadd", ADD);
		startActivityForResult(i, ADD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Gson gson = new Gson();
		String json = gson.toJson(toolsList);
		Log.d("shantest", "json is " + json);
		// Saving only when adpt exists keeps the empty initial list from overwriting the cache
		// when nothing was loaded.
		if (adpt != null)
			application.setProperty("object_list"
					+ application.getLoginInfo().getId(), json);
	}
}
