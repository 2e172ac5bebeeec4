/*
 * Shows a grid of server images, one cell per string in the list; each cell's ImageView is filled
 * asynchronously by an xUtils BitmapUtils from a file name built from the entry and the family id
 * fixed at construction.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrotor.hr.R;
import com.torrotor.hr.net.ApiClient;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 物品图片表格: one server image per file id, getimg/<id>_<family_id>.jpg.
 */
public class ObjectImageAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private int family_id;
	/**
	 * One loader per adapter. The same placeholder drawable is shown while loading and after a
	 * failed load, and RGB_565 decodes use two bytes per pixel with no alpha channel.
	 */
	private BitmapUtils mBitmapUtils;

	public ObjectImageAdapter(List<String> list, Context context, int family_id) {
		this.list = list;
		this.context = context;
		this.family_id = family_id;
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
		if (convertView == null) {
			// A view is inflated only when there is none to recycle; a recycled cell just gets a
			// new image URL.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_chanjianadd_gridview_item, null);
		}
		ImageView iv_gridview = (ImageView) convertView.findViewById(R.id.iv_gridview);
		// For entry "12" and family_id 3 the request is ApiClient.GET_IMG + "12_3.jpg".
		mBitmapUtils.display(iv_gridview, ApiClient.GET_IMG + list.get(position) + "_" + family_id + ".jpg");
		return convertView;
	}
}
