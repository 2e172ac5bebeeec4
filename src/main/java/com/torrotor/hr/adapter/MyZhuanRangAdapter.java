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
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		FaXianBean bean = list.get(arg0);
		if (arg1 != null && holder != null) {
			holder = (ViewHolder) arg1.getTag();
		} else {
			arg1 = View.inflate(context, R.layout.adapter_my_zhuanrang, null);
			holder = new ViewHolder();
			holder.content_tv = (TextView) arg1.findViewById(R.id.content_tv);
			arg1.setTag(holder);
		}
		// Falls back to the description when content is null; a null description shows as "null".
		if (bean.getContent() == null) {
			holder.content_tv.setText(bean.getGoods_name() + ":"
					+ bean.getDescription());
		} else {
			holder.content_tv.setText(bean.getGoods_name() + ":"
					+ bean.getContent());
		}
		return arg1;
	}

	class ViewHolder {
		TextView content_tv;
	}
}
