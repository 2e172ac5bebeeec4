/*
 * Fills the reminder search results list: each row shows a tip's date, its remind_quarter passed
 * through StringUtils.convertTimeReal, and its title. Row views are recycled through a tagged
 * ViewHolder.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.utils.StringUtils;

import java.util.List;

/**
 * 提醒搜索列表: date, time and title of each tip. setmTipList swaps the shown list.
 */
public class TipAdapter extends BaseAdapter {
	private List<Tip> mTipList;
	private Context context;

	public TipAdapter(List<Tip> mTipList, Context context) {
		this.mTipList = mTipList;
		this.context = context;
	}

	/**
	 * This only swaps the reference; the caller still has to call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void setmTipList(List<Tip> mTipList) {
		this.mTipList = mTipList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setmTipList(null) shows no rows instead of failing here.
		return mTipList == null ? 0 : mTipList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTipList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The three TextViews are looked up once per inflated view and reused through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tip_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tip_date_textView);
			holder.time = (TextView) convertView.findViewById(R.id.tip_time_textView);
			holder.content = (TextView) convertView.findViewById(R.id.tip_content_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tip tip = mTipList.get(position);
		holder.date.setText(tip.getRemind_date());
		// The stored value is the numeric remind_quarter column; the shown text is whatever
		// StringUtils.convertTimeReal makes of it.
		holder.time.setText(StringUtils.convertTimeReal(tip.getRemind_quarter()));
		holder.content.setText(tip.getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
	}
}
