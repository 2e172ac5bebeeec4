/*
 * Binds the replies to a post as chat-style rows: a reply by the logged-in user fills the own
 * block, any other reply fills the other block, and the unused block is hidden. When flag is
 * ZHUANRANG, a reply button passes the reply's family_id and id back to MyFaXianDetailActivity
 * through adapterBack.
 */
package com.torrotor.hr.adapter;

import android.view.LayoutInflater;
import com.torrotor.hr.net.ApiClient;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.FaXianReplyBean;
import com.torrotor.hr.ui.MyFaXianDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FaXianReplyAdapter extends BaseAdapter {

	List<FaXianReplyBean> list;
	/**
	 * The application instance is used both to inflate rows and to read the logged-in user's id.
	 */
	HKApplication context;
	MyFaXianDetailActivity activity;
	/**
	 * Only ZHUANRANG shows the reply button; the check calls equals on the constant, so a null
	 * flag hides it.
	 */
	String flag;
	BitmapUtils mBitmapUtils;

	public FaXianReplyAdapter(List<FaXianReplyBean> list, HKApplication context,String flag,MyFaXianDetailActivity activity) {
		this.list = list;
		this.context = context;
		this.flag = flag;
		this.activity = activity;
		// No placeholder or failure images are configured here.
		mBitmapUtils = new BitmapUtils(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holer = null; 
		// A new row view is always inflated; recycled views are not reused
		if (true) {
			holer = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_faxian_reply, null);
			holer.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holer.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holer.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holer.reply = (TextView) convertView.findViewById(R.id.reply);
			holer.logo_iv = (ImageView) convertView.findViewById(R.id.logo_iv);
			holer.he_relative = (RelativeLayout) convertView.findViewById(R.id.he_relative);
			
			holer.name_own_tv = (TextView) convertView.findViewById(R.id.name_own_tv);
			holer.content_own_tv = (TextView) convertView.findViewById(R.id.content_own_tv);
			holer.date_own_tv = (TextView) convertView.findViewById(R.id.date_own_tv);
			holer.logo_own_iv = (ImageView) convertView.findViewById(R.id.logo_own_iv);
			holer.own_relative = (RelativeLayout) convertView.findViewById(R.id.own_relative);
			convertView.setTag(holer);
		}else{
			holer = (ViewHolder) convertView.getTag();
		}
		final FaXianReplyBean bean = list.get(position);
		if("ZHUANRANG".equals(flag)){
			holer.reply.setOnClickListener(new OnClickListener () {
				
				@Override
				public void onClick(View v) {
					activity.adapterBack(bean.getFamily_id(),bean.getId());
					
				}
			});
			// Even in ZHUANRANG mode, replies with a non-zero reply_id get no reply button, so the
			// listener set above takes no clicks for them.
			if(bean.getReply_id()!=0){
				holer.reply.setVisibility(View.GONE);
			}
		}else{
			holer.reply.setVisibility(View.GONE);
		}
		// Compares the poster's id with the login info's id, which must be present.
		if(bean.getAdd_user_id() == context.getLoginInfo().getId()){
			holer.content_own_tv.setText(bean.getContent());
			holer.name_own_tv.setText(bean.getUser_nick_name());
			// The add time is shown unformatted after the 发表于 prefix.
			holer.date_own_tv.setText("发表于"+bean.getAdd_time());
			// Avatar URL from the poster id: add_user_id 7 gives HOST + "getheaderimg/7.jpg".
			mBitmapUtils.display(holer.logo_own_iv, ApiClient.HOST
					+"getheaderimg/"+bean.getAdd_user_id()+".jpg");
			holer.he_relative.setVisibility(View.GONE);
		}else{
			holer.content_tv.setText(bean.getContent());
			holer.name_tv.setText(bean.getUser_nick_name());
			holer.date_tv.setText("发表于"+bean.getAdd_time());
			mBitmapUtils.display(holer.logo_iv, ApiClient.HOST
					+"getheaderimg/"+bean.getAdd_user_id()+".jpg");
			holer.own_relative.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView name_tv;
		TextView content_tv;
		TextView date_tv;
		TextView reply;
		ImageView logo_iv;
		
		RelativeLayout he_relative;
		TextView name_own_tv;
		TextView content_own_tv;
		TextView date_own_tv;
		ImageView logo_own_iv;
		RelativeLayout own_relative;
	}

}
