/*
 * Binds diary notes to list rows, with the writer's name, avatar, date, text and a new-message
 * marker. Rows are recycled through convertView with a tag-held ViewHolder. The writer's name
 * comes from the application's family member lookup, with the note's own nick name as fallback.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.Diary;
import com.lidroid.xutils.BitmapUtils;

import java.util.LinkedList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter {
	
	List<Diary> mNoteList;
	private LayoutInflater inflater;
	private BitmapUtils mBitmapUtils;
	private Context mContext;

	/**
	 * The list is read by index in getView and getItem, so each position is a walk through a
	 * LinkedList.
	 */
	public NoteListAdapter(LinkedList<Diary> mNoteList, Context mContext) {
		this.mNoteList = mNoteList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mBitmapUtils = new BitmapUtils(mContext);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home);
        // Avatars use the home drawable while loading or on failure, are decoded as RGB_565, and
        // cached entries expire after 60*1000 ms, one minute.
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Lets BitmapUtils pause and resume its loading tasks.
        mBitmapUtils.supportResume();
        mBitmapUtils.configDefaultCacheExpiry(60*1000);
	}

	@Override
	public int getCount() {
		return mNoteList == null ? 0 : mNoteList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mNoteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and wires a holder only for new rows; a recycled row reuses the holder stored
		// in its tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.note_item, null);
			holder = new ViewHolder();
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.note_item_time);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.note_item_content);
			holder.mHeadImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			holder.familyMeberTextView = (TextView) convertView.findViewById(R.id.family_member_nickname);
			holder.mNewMsgImageView = (ImageView) convertView.findViewById(R.id.new_msg_imageView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Diary mNote = mNoteList.get(position);
		holder.mTimeTextView.setText(mNote.getDiary_date());
		holder.mContentTextView.setText(mNote.getContent());
		String user_id = mNote.getAdd_user_id();
		// Looks up the display name by the note's writer id in the application-wide member data.
		holder.familyMeberTextView.setText(HKApplication.getInstance().getFamilyMemberNameById(user_id));
		// When the lookup yields the text "unknown", the nick name stored on the note is shown
		// instead.
		if("unknown".equals(holder.familyMeberTextView.getText().toString())){
			holder.familyMeberTextView.setText(mNote.getNick_name());
		}
		
		Log.d("shantest", "note.getmsg_status= " + mNote.getMsg_status());
		// Visibility is set in both branches because a recycled row may still carry the marker
		// from an earlier note.
		if(mNote.getMsg_status() == Diary.DIARY_MSG_NEW){
			holder.mNewMsgImageView.setVisibility(View.VISIBLE);
		}else{
			holder.mNewMsgImageView.setVisibility(View.GONE);
		}
		
		// Avatar URL is the header image base plus the writer id and ".jpg", e.g. id 42 gives
		// GET_HEARDERIMG + "42.jpg".
		mBitmapUtils.display(holder.mHeadImageView,
				ApiClient.GET_HEARDERIMG + user_id + ".jpg");
		return convertView;
	}

	public List<Diary> getmNoteList() {
		return mNoteList;
	}

	/**
	 * Replaces the backing list; the ListView redraws only after notifyDataSetChanged is called.
	 */
	public void setmNoteList(List<Diary> mNoteList) {
		this.mNoteList = mNoteList;
	}

	public class ViewHolder{
		TextView mTimeTextView;
		TextView mContentTextView;
		TextView familyMeberTextView;
		ImageView mHeadImageView;
		ImageView mNewMsgImageView;
	}
}
