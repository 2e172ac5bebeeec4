/*
 * Lists the items of one category, each row showing the item's name and the first of its server
 * photos, or a placeholder when it has none. Rows are recycled through a ViewHolder kept as the
 * view's tag, and getCount and getView read the caller's list each time they run.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 某一类物品的表格: name and first photo of each item. It keeps the caller's list, which the
 * caller refills in place before notifyDataSetChanged.
 */
public class Pro_type_adapter extends BaseAdapter {
	private Context context;
	private ArrayList<MObjectDetails> list;
	private BitmapUtils mBitmapUtils;

	public Pro_type_adapter(Context context, ArrayList<MObjectDetails> list) {
		this.context = context;
		this.list = list;
		// The placeholder serves both while loading and on failure; RGB_565 uses half the bitmap
		// memory of ARGB_8888 and drops alpha.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
		ViewHolder holder;
		// The holder is created only with a freshly inflated view and stored as its tag, so every
		// view this adapter recycles already carries one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_pro_type_item, null);
			holder = new ViewHolder();
			holder.typeicon = (ImageView) convertView.findViewById(R.id.typeicon);
			holder.typename = (TextView) convertView.findViewById(R.id.typename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MObjectDetails details = list.get(position);
		holder.typename.setText(details.name);
		// 只显示第一张图片, 没有图片时显示默认图
		if (StringUtils.isEmpty(details.img_ids)) {
			// Set explicitly because a recycled row may still show another item's photo.
			holder.typeicon.setImageResource(R.drawable.home);
		} else {
			// Only the id before the first comma is used: img_ids "5,8" with family_id 2 loads
			// ApiClient.GET_IMG + "5_2.jpg".
			mBitmapUtils.display(holder.typeicon, ApiClient.GET_IMG + details.img_ids.split(",")[0] + "_" + details.family_id + ".jpg");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView typeicon;
		TextView typename;
	}
}
