/*
 * Shows repair service entries with logo, name, star rating, distance, intro, contact and address.
 * Each row is inflated fresh. Labels are prefixed in Chinese, and the logo loads through
 * BitmapUtils, which shows the home drawable as placeholder and fallback.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import com.torrotor.hr.net.ApiClient;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.ObjectRepairDetailBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ObjectRepairAdapter extends BaseAdapter{

	private List<ObjectRepairDetailBean> list;
	private Context context;
	private BitmapUtils mBitmapUtils;  
	
	public ObjectRepairAdapter(Context context,List<ObjectRepairDetailBean> list){
		super();
		this.context = context;
		this.list = list;
		mBitmapUtils = new BitmapUtils(context);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
        // RGB_565 decoding halves bitmap memory compared with ARGB_8888 by dropping alpha.
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHoler holer = null;
		// A fresh row view is always inflated; convertView is not reused
		if(true){
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_objectrepair, null);
			holer.logo_iv = (ImageView)convertView.findViewById(R.id.logo_iv);
			holer.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
			holer.start_rat = (RatingBar)convertView.findViewById(R.id.start_rat);
			holer.distance_tv = (TextView)convertView.findViewById(R.id.distance_tv);
			holer.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			holer.contact_tv = (TextView)convertView.findViewById(R.id.contact_tv);
			holer.adress_tv = (TextView)convertView.findViewById(R.id.adress_tv);
			HKApplication.getInstance().getLoginInfo().getUser_family_id();
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler)convertView.getTag();
		}
		
		ObjectRepairDetailBean bean = list.get(position);
		// The "intro:" prefix is added only when the intro is non-empty; otherwise the raw value
		// is passed through unprefixed.
		if(!"".equals(bean.getIntroduction()) && bean.getIntroduction() != null){
			holer.content_tv.setText("简介:" + bean.getIntroduction());
		}else{
			holer.content_tv.setText(bean.getIntroduction());
		}	
		
		holer.name_tv.setText(bean.getName());
		// Formats as distance plus a kilometre unit, e.g. 2.5 shows as "距离:2.5公里".
		holer.distance_tv.setText("距离:" + bean.getDistance() + "公里");
		// The grade value becomes the star count shown by the RatingBar.
		holer.start_rat.setRating(bean.getGrade());
		holer.adress_tv.setText("地址:" + bean.getAddress());
		holer.contact_tv.setText(bean.getCharger_contact());
		// Logo URL is the image base, the logo id and "_0.jpg", e.g. logo "abc" gives GET_IMG +
		// "abc_0.jpg".
		mBitmapUtils.display(holer.logo_iv,ApiClient.GET_IMG + bean.getLogo() + "_0.jpg");
		return convertView;
	}
	
	private class ViewHoler{
		ImageView logo_iv;
		TextView name_tv;
		RatingBar start_rat;
		TextView distance_tv;
		TextView content_tv;
		TextView contact_tv;
		TextView adress_tv;
	}

}
