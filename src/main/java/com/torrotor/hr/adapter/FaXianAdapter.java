/*
 * Binds discovery posts (FaXianBean) to rows showing title, content, status label, date and a
 * thumbnail. The constructor picks the mode: a boolean sets isZiXun, which takes the image from
 * file_id and always shows the goods name; an int sets isShowHome, where 1 also forces the goods
 * name. Otherwise the name shows unless the post is anonymous, and the image comes from
 * goods_imgs.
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
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.FaXianBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/*****************************************************************************************
 * 
 * 发现适配器
 * 
 *****************************************************************************************/
public class FaXianAdapter extends BaseAdapter {

	private Context context;
	private List<FaXianBean> list;
	private BitmapUtils mBitmapUtils;
	/**
	 * Set only by the boolean constructor; false otherwise.
	 */
	private boolean isZiXun;
	private int isShowHome=0;//是否是首页过来的
	public FaXianAdapter(Context context, List<FaXianBean> list) {
		this.context = context;
		this.list = list;
		this.isZiXun=false;
		mBitmapUtils = new BitmapUtils(context);
		// The same setup runs in every constructor: the home drawable is shown while loading and
		// on failure, and RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4, dropping
		// alpha.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	public FaXianAdapter(Context context, List<FaXianBean> list,boolean isZiXun) {
		this.context = context;
		this.list = list;
		this.isZiXun=isZiXun;
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	public FaXianAdapter(Context context, List<FaXianBean> list,int isShowHome) {
		this.context = context;
		this.list = list;
		this.isZiXun=isZiXun;
		this.isShowHome=isShowHome;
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
		ViewHoler holer = null;
		// A new row view is always inflated; recycled views are not reused
		if (true) {
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_faxian_item, null);
			holer.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holer.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holer.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holer.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holer.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		FaXianBean bean = list.get(position);
		holer.content_tv.setText(bean.getContent());
		// Anonymous posts (is_anonymous other than 0) show 匿名, unless a ZiXun or home-page step
		// below overwrites the name.
		if(bean.getIs_anonymous()==0){//公开发布
		holer.name_tv.setText(bean.getGoods_name());
		}else{
			holer.name_tv.setText("匿名");
		}
		// The image is chosen only when file_id is non-null; the non-ZiXun branch also needs
		// goods_imgs, and a row without it shows no image.
		if(bean.getFile_id()!=null){
			if(isZiXun){
				// Only the first comma-separated id is used: file_id "12,13" with family_id 5
				// gives GET_IMG + "12_5.jpg".
				String[] strarray=bean.getFile_id().split(",");
				mBitmapUtils.display(holer.headImageView, ApiClient.GET_IMG+strarray[0]+"_"+bean.getFamily_id()+".jpg");
				holer.name_tv.setText(bean.getGoods_name());
			}else if(bean.getGoods_imgs()!=null){
				// Same URL scheme built from goods_imgs, using its first id and the post's
				// family_id.
				String[] strarray=bean.getGoods_imgs().split(",");
				mBitmapUtils.display(holer.headImageView, ApiClient.GET_IMG+strarray[0]+"_"+bean.getFamily_id()+".jpg");
			}
		}
		// Runs after the image step, so home-page rows show the goods name even for anonymous
		// posts.
		if(isShowHome==1){
			holer.name_tv.setText(bean.getGoods_name());
		}
		// Status 1 and 2 get a label; any other value hides it.
		if(bean.getStatus() == 1){
			holer.status_tv.setText("已取消");
		}else if(bean.getStatus() == 2){
			holer.status_tv.setText("已完成");
		}else{
			holer.status_tv.setVisibility(View.GONE);
		}
		if(bean.getAdd_time()!=null){
		// Keeps the first ten characters, such as the date part of a date-time string; an add_time
		// shorter than ten throws StringIndexOutOfBoundsException.
		holer.date_tv.setText(bean.getAdd_time().subSequence(0, 10));
		}
		return convertView;
	}

	private class ViewHoler {

		TextView name_tv;

		TextView date_tv;

		TextView content_tv;

		TextView status_tv;
		
		ImageView headImageView;
	}
}
