/*
 * Shows an item's history entries, each with name, date, description and an action label derived
 * from its numeric type. Every row is inflated from scratch.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.MObjectDetails;

import java.util.List;

public class ObjectHistoryAdapter extends BaseAdapter{

	private Context context;
	private List<MObjectDetails> list;
	
	public ObjectHistoryAdapter(Context context,List<MObjectDetails> list){
		super();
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
		ViewHoler holer = null;
		// A fresh row view is always inflated; convertView is not reused
		if(true){
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_faxian_item, null);
			holer.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
			holer.date_tv = (TextView)convertView.findViewById(R.id.date_tv);
			holer.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			holer.type_tv = (TextView)convertView.findViewById(R.id.type_tv);
			
			// The type label is made visible explicitly because the shared row layout is also used
			// where it may be hidden.
			holer.type_tv.setVisibility(View.VISIBLE);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler)convertView.getTag();
		}
		
		MObjectDetails bean = list.get(position);
		holer.content_tv.setText(bean.description);//内容
		holer.name_tv.setText(bean.display_name);//姓名
		holer.date_tv.setText(bean.add_time);//时间
		
		// Maps the type code to a Chinese action label: 1 transfer, 2 donate, 3 repair, 4 discard,
		// 7 cancel donation, 8 cancel transfer. Any other code, such as 5 or 6, clears the label.
		switch (bean.type) {
		case 1:
			holer.type_tv.setText("转让");
			break;
		case 2:
			holer.type_tv.setText("捐赠");
			break;
		case 3:
			holer.type_tv.setText("修理");
			break;
		case 4:
			holer.type_tv.setText("废弃");
			break;
			
		case 7:
			holer.type_tv.setText("取消捐赠");
			break;
			
		case 8:
			holer.type_tv.setText("取消转让");
			break;
			

		default:
			holer.type_tv.setText("");
			break;
		}
		
		
		return convertView;
	}
	
	private class ViewHoler{
		TextView name_tv;
		TextView date_tv;
		TextView content_tv;
		TextView type_tv;
		
	}

}
