/*
 * Lists repair records with date, merchant name, contact in brackets and description. Every row is
 * inflated fresh. The merchant name column is capped to a share of a width passed in by the
 * caller.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.XiuLiDetailBean;

import java.util.List;

public class ObjectXiuLiAdapter extends BaseAdapter{

	private Context context;
	private List<XiuLiDetailBean> list;
	/**
	 * Width in pixels supplied by the caller, used only to cap the merchant name column.
	 */
	int width;
	
	public ObjectXiuLiAdapter(List<XiuLiDetailBean> list,Context context,int width){
		super();
		this.context = context;
		this.list = list;
		this.width = width;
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
		ViewHoler holer = null;
		// A fresh row view is always inflated; convertView is not reused
		if(true){
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_object_xiuli, null);
			holer.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			holer.contact_tv = (TextView)convertView.findViewById(R.id.contact_tv);
			holer.repair_tv = (TextView)convertView.findViewById(R.id.repair_tv);
			holer.desprition_tv = (TextView)convertView.findViewById(R.id.desprition_tv);
			// Caps the merchant name at four ninths of width using integer math, e.g. 1080 gives
			// 1080 * 4 / 9 = 480 pixels.
			holer.repair_tv.setMaxWidth(width * 4 / 9);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler)convertView.getTag();
		}
		
		XiuLiDetailBean bean  = list.get(position);
		holer.time_tv.setText(bean.getMend_date());
		// Wraps the contact in brackets, e.g. "(12345)".
		holer.contact_tv.setText("(" + bean.getMerchant_contact() + ")");
		holer.repair_tv.setText(bean.getMerchant_name());
		holer.desprition_tv.setText(bean.getDescription());
		return convertView;
	}
	
	private class ViewHoler{
		TextView time_tv;
		TextView contact_tv;
		TextView repair_tv;
		TextView desprition_tv;
	}

}
