/*
 * Binds each family-invitation record to a row, choosing texts and buttons by whether the
 * logged-in user sent or received the invite and by its status. Clicks call back into the owning
 * MyAddFamilyActivity with the record id as a string plus an action code: "1" goes through
 * addDialog, and "2" and "3" go through requestdealMyInvite.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.AddfamilyBean;
import com.torrotor.hr.ui.MyAddFamilyActivity;

import java.util.List;

public class AddFamilyAdapter extends BaseAdapter {

	private Context context;
	private List<AddfamilyBean> list;
	/**
	 * Every click callback goes here; getView calls its methods directly, so it must be the
	 * activity hosting this list.
	 */
	private MyAddFamilyActivity activity;

	public AddFamilyAdapter(Context context, List<AddfamilyBean> list,
			MyAddFamilyActivity activity) {
		this.context = context;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items are reordered or removed.
		return position;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer = null;
		// A new row view is always inflated; recycled views are not reused
		if (true) {
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_addfamily, null);
			holer.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holer.jujue_tv = (TextView) convertView.findViewById(R.id.jujue_tv);
			holer.agree_tv = (TextView) convertView.findViewById(R.id.agree_tv);
			holer.delete_tv = (TextView) convertView
					.findViewById(R.id.delete_tv);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		// Final so the listeners below capture this row's record.
		final AddfamilyBean bean = list.get(position);
		HKApplication.getInstance().getLoginInfo().getUser_index();
		// Sender check: the record's add_user_id against the logged-in user's id, which must
		// already be set.
		int user_id = HKApplication.getInstance().getLoginInfo().getId();
		if(bean.getAdd_user_id() == user_id){
			holer.name_tv.setText("您邀请"+bean.getTo_user_name()+"加入家庭");
			holer.delete_tv.setVisibility(View.VISIBLE);
			// equals is called on the constant, so a null status falls into the pending branch.
			if("通过".equals(bean.getStatus())){
				holer.jujue_tv.setText("已通过");
				holer.delete_tv.setText("删除");
				holer.agree_tv.setVisibility(View.GONE);
			}else if("拒绝".equals(bean.getStatus())){
				holer.jujue_tv.setText("已拒绝");
				holer.delete_tv.setText("删除");
				holer.agree_tv.setVisibility(View.GONE);
			}else{
				holer.jujue_tv.setText("等待");
				// A pending invite the user sent shows 取消 on delete_tv; its click still sends code
				// "3".
				holer.delete_tv.setText("取消");
				holer.agree_tv.setVisibility(View.GONE);
			}
		}else{
			holer.name_tv.setText(bean.getAdd_user_name()+"邀请您加入家庭");
			if("通过".equals(bean.getStatus())){
				holer.jujue_tv.setText("已通过");
				holer.agree_tv.setVisibility(View.GONE);
				holer.delete_tv.setVisibility(View.VISIBLE);
			}else if("拒绝".equals(bean.getStatus())){
				holer.jujue_tv.setText("已拒绝");
				holer.agree_tv.setVisibility(View.GONE);
				holer.delete_tv.setVisibility(View.VISIBLE);
			}else{
				// For a pending invite the user received, only refuse and accept are offered;
				// jujue_tv keeps its layout text because none is set here.
				holer.delete_tv.setVisibility(View.GONE);
				holer.agree_tv.setVisibility(View.VISIBLE);
				holer.jujue_tv.setVisibility(View.VISIBLE);
				holer.jujue_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Refuse sends code "2" at once, whereas accept (code "1") goes through
						// the activity's addDialog.
						activity.requestdealMyInvite(String.valueOf(bean.getId()) ,"2");
					}
				});
				holer.agree_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						activity.addDialog(String.valueOf(bean.getId()) ,"1");
					}
				});
			}
		}
		
		// Set on every row, including rows where delete_tv is hidden, so wherever the button shows
		// it sends code "3".
		holer.delete_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.requestdealMyInvite(String.valueOf(bean.getId()),"3");
			}
		});

		return convertView;
	}

	private class ViewHoler {

		TextView name_tv;

		TextView jujue_tv;

		TextView agree_tv;

		TextView delete_tv;
	}
}
