/*
 * Shows replies to a repair service entry, each with writer name, avatar, text and post time.
 * Every row is inflated fresh. Avatars load through the shared ImageLoader from a URL built from
 * the writer's user id. Unlike the history reply list, rows carry no reply action.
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
import com.torrotor.hr.model.ObjectRepairReplyBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ObjectRepairReplyAdapter extends BaseAdapter {

	List<ObjectRepairReplyBean> list;
	Context context;

	public ObjectRepairReplyAdapter(List<ObjectRepairReplyBean> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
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
					R.layout.adapter_objectrepairreply, null);
			holer.logo_iv = (ImageView) convertView.findViewById(R.id.logo_iv);
			holer.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holer.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holer.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}

		// Rows are bound by list index, so getCount and the positions match the list as it is now.
		ObjectRepairReplyBean bean = list.get(position);
		holer.content_tv.setText(bean.getContent());
		holer.name_tv.setText(bean.getUser_nick_name());
		// Prefixes the time with the Chinese label for "posted on".
		holer.date_tv.setText("发表于" + bean.getAdd_time());
		// Avatar URL is the header image base plus user id and ".jpg", e.g. id 7 gives
		// GET_HEARDERIMG + "7.jpg".
		ImageLoader.getInstance().displayImage(
				ApiClient.GET_HEARDERIMG
						+ bean.getUser_id() + ".jpg", holer.logo_iv);

		return convertView;
	}

	class ViewHolder {
		ImageView logo_iv;
		TextView name_tv;
		TextView content_tv;
		TextView date_tv;
	}

}
