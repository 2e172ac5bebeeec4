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
	public Object getItem(int arg0) {
		return toolsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// holder is shared across rows; the first call always inflates, later calls reuse the
		// recycled view's tag.
		if (arg1 != null && holder != null) {
			holder = (ViewHolder) arg1.getTag();
		} else {
			arg1 = View.inflate(context, R.layout.object_type, null);
			holder = new ViewHolder();
			holder.isVisleCheckbox = (CheckBox) arg1.findViewById(R.id.isv_checkbox);
			holder.tv = (TextView) arg1.findViewById(R.id.tv_myfamilymeber_name);
			arg1.setTag(holder);
		}
		// The checkbox is hidden so this list only shows names and never edits isEnaled.
		holder.isVisleCheckbox.setVisibility(View.INVISIBLE);
		holder.tv.setText(toolsList.get(arg0).name);
		return arg1;
	}

	class ViewHolder {
		CheckBox  isVisleCheckbox;
		TextView  tv;
	}
}
