/*
 * Lists the user's family members from the server and lets the user add, edit or delete them. A
 * successful fetch replaces the member list, stores it through the application's member database
 * helper and cache, and binds a new adapter to that same list object. A tap, or the first
 * long-press menu entry, opens the add/edit screen in edit mode and records the row in
 * isEditPosition, while go_addmember opens it in add mode. onActivityResult applies the reply by
 * result code, and a delete passes through a confirmation dialog and a server call before the row
 * is removed locally.
 */
package com.torrotor.hr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.MyFamilyMemberAdpt;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.net.ApiClient.NetWorkLisner;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类描述：我的家庭成员列表
 */
public class MyFamilyMemberActivity extends BaseActivity
{
	/**
	 * Request code and "isadd" mode for adding. onActivityResult also compares it with the result
	 * code, so the add/edit screen must finish with this value, not RESULT_OK, for a new member to
	 * be inserted.
	 */
	public static final int ADD = 88;
	public static final int EDIT = 99;
	private ListView listView;
	/**
	 * Starts as an empty list and is replaced by the fetch. After that the adapter holds that
	 * instance, so adds, edits and removals change it in place and then call notifyDataSetChanged.
	 */
	private List<FamilyMemberInfo> familyMemberInfos;
	/**
	 * Stays null until the first successful fetch, which is why onActivityResult checks it.
	 */
	private MyFamilyMemberAdpt adpt;
    /**
     * Index of the row being edited from a plain tap or the long-press menu, -1 otherwise. Every
     * result clears it, so a later result never lands on a row edited before.
     */
    private int isEditPosition=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myfamily_member);
		init();
	}

	private void init()
	{
		listView=(ListView) findViewById(R.id.lv_myfamily_member);
		familyMemberInfos=new ArrayList<FamilyMemberInfo>();
		listView.setOnItemLongClickListener(new MyOnItemLongClickListener());
        listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(MyFamilyMemberActivity.this,
                    MyFamilyAddMemberActivity.class);
                isEditPosition = position;
                // The add/edit screen reads "isadd" to choose its mode and "category" for the
                // member to prefill. The member object goes as a Serializable extra, so
                // FamilyMemberInfo must implement it.
                i.putExtra("isadd", EDIT);
                i.putExtra("category",
                    familyMemberInfos.get(position));
                startActivityForResult(i, EDIT);
            }
        });
		requsetFamilyMember();
	}
	//删除成员
	private void requsetDeletemember(final int position)
    {
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		// Sends the member's user id as "id" and its family id as "fid", turning each into a
		// string by appending "".
		list.add(new BasicNameValuePair("id", familyMemberInfos.get(position).getUser_id()+""));
		list.add(new BasicNameValuePair("fid", familyMemberInfos.get(position).getFamily_id()+""));
		ApiClient.post(ApiClient.DELETEFAMILYMEMBER, list, new NetWorkLisner()
		{
            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
			public void onResultSuccess(JsonElement bizdata)
			{
				// The row is removed only after the server confirms, using the position captured
				// when the dialog opened. The shortened list is then written to the local database
				// and the application cache.
				familyMemberInfos.remove(position);
				application.getmFamilyMemberDbImple().updateMemberInfo(familyMemberInfos);
				application.setFamilyMemberInfos(familyMemberInfos);
				Toast.makeText(MyFamilyMemberActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				adpt.notifyDataSetChanged();
			}

			@Override
			public void onResultError(MError error)
			{
			    UIHelper.toastMsg(MyFamilyMemberActivity.this, error.getError_info());
				System.out.println("----------------------"+error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException)
			{
			    UIHelper.toastMsg(MyFamilyMemberActivity.this, mString);
				System.out.println("----------++++++++++++++------------"+mString);
			}
		});
	}
	//已有家庭成员列表
	private void requsetFamilyMember()
    {
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		ApiClient.post(ApiClient.GETFAMILYMEMBER, list, new NetWorkLisner()
		{
            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
			public void onResultSuccess(JsonElement bizdata)
			{
				Gson gson=new Gson();
				String jsonString=gson.toJson(bizdata);
				// Serialises the reply back to text and parses it as a list of members, so the
				// field no longer points at the empty list made in init.
				familyMemberInfos=gson.fromJson(jsonString, new TypeToken<List<FamilyMemberInfo>>() {}.getType());
				// An empty list is still stored and bound, so the screen shows no rows instead of
				// keeping old ones.
				if (familyMemberInfos.isEmpty())
                {
					Toast.makeText(getApplicationContext(), "您还没有家庭成员", Toast.LENGTH_SHORT).show();
				}
				application.getmFamilyMemberDbImple().updateMemberInfo(familyMemberInfos);
				application.setFamilyMemberInfos(familyMemberInfos);
				// Each successful fetch builds a new adapter over the new list instance.
				adpt=new MyFamilyMemberAdpt(MyFamilyMemberActivity.this, familyMemberInfos);
				listView.setAdapter(adpt);
			}

			@Override
			public void onResultError(MError error)
			{
			    UIHelper.toastMsg(MyFamilyMemberActivity.this, error.getError_info());
				System.out.println("----------------------"+error.getError_info());
			}

			@Override
			public void onFailure(String mString, HttpException mException)
			{
			    // Exception code 0 shows a fixed no-connection message. Any other failure shows
			    // the text passed in.
			    if(mException.getExceptionCode()==0){
			      UIHelper.toastMsg(MyFamilyMemberActivity.this, "当前无网络连接");
			    }else{
	              UIHelper.toastMsg(MyFamilyMemberActivity.this, mString);
	            }
				System.out.println("----------++++++++++++++------------"+mString);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==EDIT)
		{
			FamilyMemberInfo category= (FamilyMemberInfo) data.getSerializableExtra("category");
			if (category!=null)
            {
                if (isEditPosition != -1)
                {
                    // Only the image id, display name and phone are copied onto the member at the
                    // recorded row. Its other fields are left unchanged.
                    familyMemberInfos.get(isEditPosition).setDisplay_img_id(category.getDisplay_img_id());
                    familyMemberInfos.get(isEditPosition).setDisplay_name(category.getDisplay_name());
                    familyMemberInfos.get(isEditPosition).setSeize_tel(category.getSeize_tel());
                }
            }
			if (adpt != null)
				adpt.notifyDataSetChanged();
		}
		else if (resultCode==ADD)
        {
			FamilyMemberInfo category= (FamilyMemberInfo) data.getSerializableExtra("category");
			if (category!=null)
				familyMemberInfos.add(0,category);
			if (adpt != null)
				adpt.notifyDataSetChanged();
		}
		isEditPosition = -1;
	}
	
    /**
     * Only the confirm button sends the delete request for the given row. Cancel just closes the
     * dialog.
     */
    public void addDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定删除该家庭成员?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                requsetDeletemember(position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.create().show();
    }

	class MyOnItemLongClickListener implements OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> listView, View view, final int position, long id)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MyFamilyMemberActivity.this);
			// Entries come from a string array resource. Index 0 edits the row exactly as a plain
			// tap does, and any other index asks to confirm deletion.
			builder.setItems(getResources().getStringArray(R.array.MaterialsTypeItemArray), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (which==0)
                    {
						Intent i = new Intent(MyFamilyMemberActivity.this,
                            MyFamilyAddMemberActivity.class);
                        isEditPosition = position;
						i.putExtra("isadd", EDIT);
						i.putExtra("category", familyMemberInfos.get(position));
						startActivityForResult(i, EDIT);
					}
					else
					{
						addDialog(position);
					}
					dialog.dismiss();
				}
			});
			builder.show();
			// Returning true consumes the long press, so the plain click listener does not also
			// fire.
			return true;
		}
	}
	//添加成员
	public void go_addmember(View view)
	{
		 // No member is passed, so the screen opens empty in add mode, and its reply is handled by
		 // the ADD branch.
		 Intent i = new Intent(MyFamilyMemberActivity.this,
             MyFamilyAddMemberActivity.class);
		 i.putExtra("isadd", ADD);
		 startActivityForResult(i, ADD);
	}
}
