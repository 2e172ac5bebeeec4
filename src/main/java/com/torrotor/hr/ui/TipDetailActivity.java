/*
 * Shows one reminder tip, passed in the launching intent under "tip", and offers a popup menu to
 * edit it, delete it or switch it between enabled and disabled. Toggling and deleting do their
 * database work on a background thread, then post to a Handler on the UI thread, which starts
 * SynService or queues a delete sync. mTip is the shared state: it is replaced after an edit
 * returns. When isModify is set, the back key and finishView send the updated tip back with
 * RESULT_FOR_UPDATE_TIP.
 */
package com.torrotor.hr.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.db.TipDBImple;
import com.torrotor.hr.model.SynBean;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
public class TipDetailActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener{

	@ViewInject(R.id.tip_time_textView)
	private TextView tip_time_textView;
	@ViewInject(R.id.tip_date_textView)
	private TextView tip_date_textView;
	@ViewInject(R.id.tip_createuser_textView)
	private TextView tip_createuser_textView;
	@ViewInject(R.id.tip_tipuser_textView)
	private TextView tip_tipuser_textView;
	@ViewInject(R.id.tip_cishu_textView)
	private TextView tip_cishu_textView;
	@ViewInject(R.id.tip_aheadtime_textView)
	private TextView tip_aheadtime_textView;
	@ViewInject(R.id.tip_type_textView)
	private TextView tip_type_textView;
	@ViewInject(R.id.tip_title_textView)
	private TextView tip_title_textView;
	private Tip mTip;
	private Intent intent;
	private boolean isModify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tip_detail);
		ViewUtils.inject(this);
		intent = getIntent();
		// There is no null check, and putData dereferences mTip at once, so the launcher has to
		// supply a "tip" extra.
		mTip = (Tip) intent.getSerializableExtra("tip");
		putData();
	}

	private void putData(){
		tip_date_textView.setText(mTip.getRemind_date());
		tip_time_textView.setText(StringUtils.convertTimeReal(String.valueOf(mTip.getRemind_quarter())));
		tip_createuser_textView.setText(application.getFamilyMemberNameById(mTip.getAdd_user_id()));
		// If the member lookup by id yields the text "unknown", the tip's own nick name is shown
		// instead.
		if ("unknown".equals(tip_createuser_textView.getText().toString())) {
			tip_createuser_textView.setText(mTip.getNick_name());
		}
		// An owner flag of 0 shows a fixed all-members label; any other flag is turned into names
		// by getNamesByFlag.
		if (mTip.getOwner_flag() == 0) {
			tip_tipuser_textView.setText("全体成员");
		}else{
			tip_tipuser_textView.setText(application.getNamesByFlag(mTip.getOwner_flag()));
		}
		tip_cishu_textView.setText(mTip.getRemind_times() + "次");
		tip_aheadtime_textView.setText(mTip.getAhead_time() + "分钟");
		// Type 1 is ring and 2 is vibrate, 0 is none, and any other value, such as 3, is shown as
		// ring plus vibrate.
		int remind_Type = mTip.getRemind_type();
		if (remind_Type == 1) {
			tip_type_textView.setText("响铃");
		}else if (remind_Type == 2) {
			tip_type_textView.setText("震动");
		}else if(remind_Type == 0){
			tip_type_textView.setText("无");
		}else{
			tip_type_textView.setText("响铃+震动");
		}
		tip_title_textView.setText(mTip.getTitle());
	}
	
	@SuppressLint("NewApi")
	public void showpop(View v){
		PopupMenu popup = null;
		popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.tip_detail_main, popup.getMenu());
		// third menu entry toggles the tip between enabled and disabled
		MenuItem item = popup.getMenu().getItem(2);
		// The toggle's title names the action it will perform, which is the opposite of the
		// current state.
		if (mTip.getIsEnable() == Tip.TIP_ENABLE) {
			item.setTitle("停用");
		}else{
			item.setTitle("启用");
		}
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			UIHelper.toUpdateTip(this, mTip);
		}else if (item.getItemId() == R.id.action_delete) {
			deleteTip();
		}else{
			// Any item other than edit or delete is handled as the enable toggle.
			showPd();
			// The Handler is created on the UI thread, so handleMessage runs there, closing the
			// progress dialog and passing the toggled tip to SynService with the "add_alarm"
			// action.
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					cancelPd();
					Intent intent = new Intent(TipDetailActivity.this,SynService.class);
					intent.setAction("add_alarm");
					intent.putExtra("tip", mTip);
					startService(intent);
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					int enable = mTip.getIsEnable();
					// The flag flips: TIP_ENABLE becomes TIP_DISABLE, and any other value becomes
					// TIP_ENABLE.
					mTip.setIsEnable(enable==Tip.TIP_ENABLE?Tip.TIP_DISABLE:Tip.TIP_ENABLE);
					application.getmTipDBImple().updateTip(mTip);
					Message msg = new Message();
					msg.obj = mTip;
					handler.sendMessage(msg);
				}
			}).start();
		}
		return false;
	}
	
	private void deleteTip(){
		showPd();
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Only a successful delete (what 1) acts: it returns RESULT_FOR_DELETE_TIP with
				// the tip on the original intent, finishes, and queues the tip for a delete sync.
				if (msg.what == 1) {
					cancelPd();
					UIHelper.toastMsg(TipDetailActivity.this, "刪除成功");
					mTip.setClient_status(Tip.CLIENT_STATUS_DELETE);
					mTip.setDeleted("1");
					intent.putExtra("tip", mTip);
					setResult(UIHelper.RESULT_FOR_DELETE_TIP, intent);
					finish();
					application.getmSynInterface().addToSynQueue((SynBean)msg.obj, SynService.TIP_DELETE);
				}
			};
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The deletion markers and update time are set before deteleTip, so the stored
				// record carries them.
				mTip.setClient_status(Tip.CLIENT_STATUS_DELETE);
				mTip.setClient_update_time(StringUtils.currentTime());
				mTip.setDeleted(String.valueOf(1));
				TipDBImple mTipDBImple = application.getmTipDBImple();
				Message msg = new Message();
				boolean deleted = mTipDBImple.deteleTip(mTip);
				msg.what = deleted==false?0:1;
				msg.obj = mTip;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the edit screen returns OK, the edited tip replaces mTip, the labels are redrawn,
		// and the change is remembered for the result.
		if (requestCode == UIHelper.REQUEST_FOR_UPDATE_TIP && resultCode == RESULT_OK) {
			isModify = true;
			mTip = (Tip) data.getSerializableExtra("tip");
			putData();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The updated tip is returned only when an edit happened; otherwise back proceeds without
		// setting a result here.
		if (keyCode == KeyEvent.KEYCODE_BACK && isModify) {
			intent.putExtra("tip", mTip);
			setResult(UIHelper.RESULT_FOR_UPDATE_TIP, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finishView(View view) {
		if (isModify) {
			intent.putExtra("tip", mTip);
			setResult(UIHelper.RESULT_FOR_UPDATE_TIP, intent);
		}
		finish();
	}
}
