/*
 * Shows each FaXianBean as one text line made of the goods name, a colon and a body text, using
 * content when present and description otherwise.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.FaXianBean;

import java.util.List;

public class MyZhuanRangAdapter extends BaseAdapter {

	private Context context;
	private List<FaXianBean> list;
	/**
	 * Shared across calls and null until the first row; after that recycled convertViews are
	 * reused through their tag.
	 */
	private ViewHolder holder = null;

	public MyZhuanRangAdapter(Context context, List<FaXianBean> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		FaXianBean bean = list.get(position);
		if (convertView != null && holder != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.adapter_my_zhuanrang, null);
			holder = new ViewHolder();
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		}
		// Null content falls back to description: goods_name "Bike" with description "Used" gives
		// "Bike:Used", and a null part prints as null.
		if (bean.getContent() == null) {
			holder.content_tv.setText(bean.getGoods_name() + ":"
					+ bean.getDescription());
		} else {
			holder.content_tv.setText(bean.getGoods_name() + ":"
					+ bean.getContent());
		}
		return convertView;
	}

	class ViewHolder {
		TextView content_tv;
	}
}
