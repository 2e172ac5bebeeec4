/*
 * Lists ObjectCategory items with a checkbox bound to each item's isEnaled flag. Tapping a
 * checkbox writes the new state back into the list, so the caller reads the user's choices from
 * the same list object it passed in.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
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
public class MaterialsTypeAdpt extends BaseAdapter {
	List<ObjectCategory> toolsList;
	private ViewHolder holder = null;
	private Context context;

 
	public  MaterialsTypeAdpt(Context context,List<ObjectCategory> toolsList){
		this.context = context;
		this.toolsList= toolsList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return toolsList == null ? 0:toolsList.size();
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
		// The shared holder is null only before the first row; afterwards recycled convertViews
		// are reused through their tag.
		if (convertView != null && holder != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.object_type, null);
			holder = new ViewHolder();
			holder.isVisleCheckbox = (CheckBox) convertView.findViewById(R.id.isv_checkbox);
		    holder.tv = (TextView) convertView.findViewById(R.id.tv_myfamilymeber_name);
			convertView.setTag(holder);
		}
		
		
		// Read from the model on every bind, so a recycled checkbox never shows another row's
		// state.
		holder.isVisleCheckbox.setChecked(toolsList.get(position).isEnaled);
		holder.tv.setText(toolsList.get(position).name);
		
		final int p = position;
		
		holder.isVisleCheckbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				ObjectCategory oc = toolsList.get(p);
				// Writes the tick into the list's own item; set then stores that same object back.
				oc.isEnaled =   cb.isChecked();
				toolsList.set(p, oc);
				
			}
		});
		
		
		return convertView;
	}

	class ViewHolder {
		CheckBox isVisleCheckbox;
		TextView tv;
	}
}
