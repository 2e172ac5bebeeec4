/*
 * Lists location names in a single text column. One holder field is shared across all getView
 * calls.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.ObjectLocation;

import java.util.List;

public class ObjectLocationAdapter extends BaseAdapter{
	private Context context;
	private List<ObjectLocation> locationList; 
	
	/**
	 * Points to the holder of whichever row was bound last, not a per-row value.
	 */
	private ViewHolder holder = null; 
	
	public ObjectLocationAdapter(Context context,List<ObjectLocation> data){
		this.context = context;
		this.locationList = data;
	}
	
	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first call always inflates because holder starts null. After that, a row is inflated
		// only when no view is offered for reuse; a recycled view's own tag is loaded back into
		// the shared field before binding.
		if(null == convertView || holder == null){
			convertView = View.inflate(context, R.layout.object_location_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_location_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds only the name; every other location field is unused here.
		holder.tv.setText(locationList.get(position).getName());
		return convertView;
	}
	
	class ViewHolder{
		TextView tv;
	}

}
