/*
 * Shows family members as a checkable list and converts between a per-member checked list and an
 * int bit mask. setFlag turns a mask into mChecked, where bit (1 << user_index) selects a member.
 * A mask of 0 checks every member. Checkbox clicks write back into mChecked by position, and
 * getFlag folds mChecked into a mask that also carries the logged-in user's bit. mChecked is null
 * until setFlag or setmChecked runs, so one of them must be called before the list is drawn or
 * getFlag is read.
 */
package com.torrotor.hr.adapter;

import android.content.Context;
import com.torrotor.hr.net.ApiClient;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.FamilyMemberInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteChooseMemberAdapter extends BaseAdapter{

	private List<FamilyMemberInfo> familyMembersList;
	private Context mContext;
	/**
	 * Row views keyed by position. Each position is inflated once and that same view is returned
	 * on every later call, so convertView is ignored and rows are never shared between members.
	 */
	HashMap<Integer, View> map = new HashMap<Integer, View>();
	private BitmapUtils mBitmapUtils;
	/**
	 * Member bit mask last passed to setFlag; 0 is read by initChecked as "select everyone".
	 */
	int flag;
	
	public NoteChooseMemberAdapter(List<FamilyMemberInfo> familyMemberList, Context mContext) {
		this.familyMembersList = familyMemberList;
		this.mContext = mContext;
		// Avatars show the home drawable while loading and when loading fails, and are decoded as
		// RGB_565 (2 bytes per pixel) to save memory.
		mBitmapUtils = new BitmapUtils(mContext);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
		mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	

	@Override
	public int getCount() {
		return familyMembersList == null ? 0 : familyMembersList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(map.get(position)==null){
			view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_note_choose_member, null);
			holder = new ViewHolder();
			holder.selected = (CheckBox) view.findViewById(R.id.check_member);
			holder.nameTxt = (TextView) view.findViewById(R.id.tv_myfamilymeber_membername);
			holder.headImg = (ImageView) view.findViewById(R.id.iv_myfamilymeber_membericon);
			
			map.put(position, view);
			// The listener captures this row's position; since the view stays bound to this
			// position for good, the index into mChecked stays correct.
			holder.selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					mChecked.set(position, cb.isChecked());
				}
			});
			view.setTag(holder);
		}else{
			view = map.get(position);
			holder = (ViewHolder) view.getTag();
		}
		// Restores the stored state on every call, so a cached row always shows what mChecked
		// holds.
		holder.selected.setChecked(mChecked.get(position));
		
		holder.nameTxt.setText(familyMembersList.get(position).getNick_name());
		mBitmapUtils.display(holder.headImg, ApiClient.GET_HEARDERIMG + familyMembersList.get(position).getUser_id() + ".jpg");
		// Members with actor 1 get a distinct name color; the color is set once and not reset here
		// for other members.
		if(familyMembersList.get(position).getActor() == 1){
			holder.nameTxt.setTextColor(0xFFFAB653);
		}
		return view;
	}
	
	private class ViewHolder {
        ImageView headImg;
        TextView nameTxt;
        CheckBox selected;
    }

	public List<Boolean> getmChecked() {
		return mChecked;
	}

	public void setmChecked(List<Boolean> mChecked) {
		this.mChecked = mChecked;
	}

	List<Boolean> mChecked;
	
	/**
	 * Rebuilds mChecked with one entry per member, in list order, so its indexes line up with
	 * familyMembersList positions.
	 */
	private void initChecked(List<FamilyMemberInfo> familyMemberList){
		mChecked = new ArrayList<Boolean>();
		if(flag == 0){
			for(int i=0;i<familyMemberList.size();i++){
				mChecked.add(true);
			}
		}else{
			for(int i=0;i<familyMemberList.size();i++){
				// Shift binds tighter than &, so this tests (1 << index) & flag. Example: flag 5
				// (binary 101) checks members with user_index 0 and 2, and leaves index 1
				// unchecked.
				if((1<<familyMemberList.get(i).getUser_index() & flag)>0)
					mChecked.add(true);
				else
					mChecked.add(false);
			}
		}
	}
	
	public void setFlag(int flag){
		this.flag = flag;
		initChecked(familyMembersList);
	}
	
	public int getFlag(){
		// Stays 1 if reading the login info throws; otherwise starts from the logged-in user's own
		// bit.
		int flag = 1;
		try {
			flag = 1<<HKApplication.getInstance().getLoginInfo().getUser_index();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: logged-in index 1 gives 2; checked members with indexes 0 and 3 add 1 and 8, so
		// the result is 11.
		for(int i=0;i<mChecked.size();i++){
			if(mChecked.get(i)){
				flag |= (1<<familyMembersList.get(i).getUser_index());
			}
		}
		Log.d("flag", ".,,,,,,,,,,,," + flag);
		return flag;
	}
}
