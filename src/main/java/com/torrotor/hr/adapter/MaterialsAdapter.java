/*
 * Lists ObjectCategory names in rows of the object_type layout with the row's checkbox always
 * hidden, so the list offers no selection.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.ObjectCategory;

import java.util.List;

/**
 * 素材的适配器
 */
public class MaterialsAdapter extends BaseAdapter {
	List<ObjectCategory> toolsList;
	/**
	 * Shared across getView calls and null only before the first row; after that any recycled
	 * convertView is reused through its tag.
	 */
	private ViewHolder holder = null;
	private Context context;

 
	public  MaterialsAdapter(Context context,List<ObjectCategory> toolsList){
		this.context = context;
		this.toolsList= toolsList;
	}

	@Override
	public int getCount() {
		return toolsList.size();
	}

	@Override
	public Object getItem(int position) {
		return toolsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && holder != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.object_type, null);
			holder = new ViewHolder();
			holder.isVisleCheckbox = (CheckBox) convertView.findViewById(R.id.isv_checkbox);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_myfamilymeber_name);
			convertView.setTag(holder);
		}
		// Hidden on every bind, reused rows included.
		holder.isVisleCheckbox.setVisibility(View.INVISIBLE);
		// Reads the public name field directly; the list is held by reference, so renames appear
		// after notifyDataSetChanged.
		holder.tv.setText(toolsList.get(position).name);
		return convertView;
	}

	class ViewHolder {
		CheckBox  isVisleCheckbox;
		TextView  tv;
	}
}
