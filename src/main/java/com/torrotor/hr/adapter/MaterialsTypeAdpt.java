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
		return toolsList == null ? 0:toolsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return toolsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 != null && holder != null) {
			holder = (ViewHolder) arg1.getTag();
		} else {
			arg1 = View.inflate(context, R.layout.object_type, null);
			holder = new ViewHolder();
			holder.isVisleCheckbox = (CheckBox) arg1.findViewById(R.id.isv_checkbox);
		    holder.tv = (TextView) arg1.findViewById(R.id.tv_myfamilymeber_name);
			arg1.setTag(holder);
		}
		
		
		// Bound from the model each time so a recycled row does not keep the previous row's
		// checked state.
		holder.isVisleCheckbox.setChecked(toolsList.get(arg0).isEnaled);
		holder.tv.setText(toolsList.get(arg0).name);
		
		final int p = arg0;
		
		// p is captured per bind so the click updates the item currently shown in this row.
		holder.isVisleCheckbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				ObjectCategory oc = toolsList.get(p);
				// The checkbox state is copied back into the shared list, which callers read as
				// the selection.
				oc.isEnaled =   cb.isChecked();
				toolsList.set(p, oc);
				
			}
		});
		
		
		return arg1;
	}

	class ViewHolder {
		CheckBox isVisleCheckbox;
		TextView tv;
	}
}
