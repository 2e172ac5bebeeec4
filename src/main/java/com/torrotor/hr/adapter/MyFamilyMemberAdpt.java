/*
 * Shows family members with a name and an avatar. Members of type "1" use their nick name and an
 * avatar fetched by user id; others use their display name and the shared avatar 0.jpg. Members
 * whose actor is 1 get a highlighted name colour.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import com.torrotor.hr.net.ApiClient;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 我的家庭小组
 */
public class MyFamilyMemberAdpt extends BaseAdapter {
	/**
	 * Held by reference; getCount treats null as zero rows.
	 */
	private List<FamilyMemberInfo> familyMemberInfos;
	private Context context;
	/**
	 * Shared across calls and null only until the first row is built, so a convertView passed
	 * before that is replaced by a fresh inflate.
	 */
	private ViewHolder holder = null;
	private BitmapUtils mBitmapUtils;
	public MyFamilyMemberAdpt(Context context,	List<FamilyMemberInfo> familyMemberInfos) {
		this.context = context;
		this.familyMemberInfos = familyMemberInfos;
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		  return familyMemberInfos == null ? 0 : familyMemberInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return familyMemberInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		FamilyMemberInfo familyMemberInfo = familyMemberInfos.get(position);
		
		if (convertView != null && holder != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.layout_myfamilymember_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_myfamilymeber_icon);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_myfamilymeber_name);
			convertView.setTag(holder);
		}
		
		// Compared as "1".equals(type), so a null type takes the else branch.
		if("1".equals(familyMemberInfo.getType())){
			holder.tv.setText(familyMemberInfo.getNick_name());
			// For example, user_id 42 gives HOST + "getheaderimg/42.jpg".
			mBitmapUtils.display(holder.iv, ApiClient.HOST
					+"getheaderimg/"+familyMemberInfo.getUser_id()+".jpg");
		}else{
			holder.tv.setText(familyMemberInfo.getDisplay_name());
			mBitmapUtils.display(holder.iv, ApiClient.HOST
					+"getheaderimg/0.jpg");
		}
		
		// Admins get a highlight colour; other rows get the layout's colour back, so a recycled row
		// does not keep it.
		if(familyMemberInfo.getActor()==1){ //管理员
			System.out.println("nihaossssssssss______________________________________");
			// 0xFFFAB653 is an ARGB value with full alpha.
			holder.tv.setTextColor(0xFFFAB653);
		}else{
			holder.tv.setTextColor(context.getResources().getColor(R.color.home_dark_grey));
		}
		return convertView;
	}

	class ViewHolder {

		ImageView iv;
		TextView tv;
	}
}
