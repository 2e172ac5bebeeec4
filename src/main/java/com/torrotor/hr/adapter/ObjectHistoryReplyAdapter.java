/*
 * Shows replies to a history entry, each with writer name, avatar, text and post time. Each row's
 * reply button hands the writer's user id and family id to the owning ObjectHistoryDetailActivity.
 * Avatars load through the shared ImageLoader instance from a URL built from the writer id.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import com.torrotor.hr.net.ApiClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.FaXianReplyBean;
import com.torrotor.hr.ui.ObjectHistoryDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ObjectHistoryReplyAdapter extends BaseAdapter {

	List<FaXianReplyBean> list;
	Context context;
	/**
	 * Receives the reply-button callbacks; it is held directly, not through the Context field.
	 */
	ObjectHistoryDetailActivity activity;

	public ObjectHistoryReplyAdapter(List<FaXianReplyBean> list,
			Context context, ObjectHistoryDetailActivity activity) {
		super();
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holer = null;
		// A fresh row view is always inflated; convertView is not reused
		if (true) {
			holer = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_faxian_reply, null);
			holer.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holer.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holer.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holer.reply = (TextView)convertView.findViewById(R.id.reply);
			holer.logo_iv = (ImageView) convertView.findViewById(R.id.logo_iv);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listener below can capture this row's entry.
		final FaXianReplyBean bean = list.get(position);
		holer.content_tv.setText(bean.getContent());
		holer.name_tv.setText(bean.getUser_nick_name());
		// Prefixes the time with a Chinese "posted on" label.
		holer.date_tv.setText("发表于" + bean.getAdd_time());
		// ImageLoader.getInstance() is a process-wide singleton, so it must be configured before
		// any row is drawn.
		ImageLoader.getInstance().displayImage(
				ApiClient.GET_HEARDERIMG
						+ bean.getAdd_user_id() + ".jpg", holer.logo_iv);
		
		// A new listener is attached to each freshly inflated row, bound to that row's entry.
		holer.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the writer's user id and family id so the activity can open the keyboard for a
				// reply to this entry, or refuse a reply to oneself.
				activity.tanchuKeyBoard(bean.getAdd_user_id(), bean.getFamily_id());
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView logo_iv;
		TextView name_tv;
		TextView content_tv;
		TextView date_tv;
		TextView reply;
	}
}
