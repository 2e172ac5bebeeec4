/*
 * Builds a new reminder from a form. onCreate injects the views, prepares the speech dialog and
 * fills in defaults. onClick opens pickers and member choosers, whose answers come back into the
 * text views or, through onActivityResult, into owner_flag and visible_flag. saveTip checks the
 * input, assembles a Tip and writes it to the local database on a worker thread; a main-thread
 * Handler then finishes the screen. The upload is queued only after the local insert succeeds, so
 * a failed insert leaves nothing to sync.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.synchronize.SynService;
import com.torrotor.hr.utils.JsonParser;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加提醒. Opened with the selected day under "remind_date" ("yyyy-MM-dd"); shares the tip_add
 * layout, pickers, member choosers and checks of TipModifyActivity. Saving stores the tip locally
 * (client_status 1), queues its upload as job type 11 (whose start also sets the alarm) and
 * returns it under "tip" with RESULT_OK.
 */
public class TipAddActivity extends BaseActivity {

	@ViewInject(R.id.activity_title_textView)
	private TextView activity_title_textView;
	@ViewInject(R.id.add_tip_editText)
	private EditText add_tip_editText;
	@ViewInject(R.id.ahead_time_textView)
	private TextView ahead_time_textView;
	@ViewInject(R.id.tip_time_textView)
	private TextView tip_time_textView;
	@ViewInject(R.id.tip_date_textView)
	private TextView tip_date_textView;
	@ViewInject(R.id.tip_cishu_textView)
	private TextView tip_cishu_textView;
	@ViewInject(R.id.tip_member_textView)
	private TextView tip_member_textView;
	@ViewInject(R.id.visible_member_textView)
	private TextView visible_member_textView;
	@ViewInject(R.id.check_ring)
	private CheckBox check_ring;
	@ViewInject(R.id.check_vibrate)
	private CheckBox check_vibrate;

	/** 负责人和可见成员的位标志, 0表示全体成员 */
	int visible_flag, owner_flag;

	/**
	 * Every listed view routes here; each id must match a case below, or the click falls to
	 * default and does nothing.
	 */
	@OnClick({R.id.main_tip_ok, R.id.remind_quarter_relative, R.id.owner_flag_linearlayout, R.id.visible_flag_linearlayout, R.id.ahead_time_linearlayout, R.id.remind_times_linearlayout, R.id.remind_date_relative })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tip_ok:
			saveTip();
			break;
		case R.id.remind_quarter_relative:
			dialogHelper.showRemindTimePicker(tip_time_textView);
			break;
		case R.id.owner_flag_linearlayout:
			// The current flag goes along to the chooser; its answer arrives in onActivityResult
			// under REQUEST_CHOOSE_OWNER_MEMBER.
			UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_OWNER_MEMBER, owner_flag, true);
			break;
		case R.id.visible_flag_linearlayout:
			UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER, visible_flag, true);
			break;
		case R.id.ahead_time_linearlayout:
			dialogHelper.showRemindAheadTimePicker(ahead_time_textView, "请选择提前提醒时间");
			break;
		case R.id.remind_times_linearlayout:
			dialogHelper.showRemindTimesPicker(tip_cishu_textView, "请选择提醒次数");
			break;
		case R.id.remind_date_relative:
			Calendar c = Calendar.getInstance();
			// The picker opens on the date already shown, so a date from "remind_date" or an
			// earlier pick is its starting point.
			c.setTime(StringUtils.toDate2(tip_date_textView.getText().toString().trim()));
			dialogHelper.showDateTimePicker(tip_date_textView, "选择日期", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}

	/** 与修改提醒同样的检查: 内容不能为空, 时间不能是过去 */
	private void saveTip() {
		String title = add_tip_editText.getText().toString();
		if (StringUtils.isEmpty(title)) {
			UIHelper.toastMsg(this, "请输入提醒内容");
			return;
		}
		String date = tip_date_textView.getText().toString().trim();
		// quarter is minutes after midnight, e.g. "14:45" gives 885.
		int quarter = getTime(tip_time_textView.getText().toString());
		Calendar c = Calendar.getInstance();
		c.setTime(StringUtils.toDate2(date));
		// The due moment is the parsed date's instant plus quarter minutes; if the date parses to
		// the start of today, 885 is rejected once the clock passes 14:45. 1000L makes the product
		// a long, so the sum stays in long arithmetic.
		if (c.getTimeInMillis() + quarter * 60 * 1000L <= System.currentTimeMillis()) {
			Toast.makeText(getApplicationContext(), "您不能够选择过去的时间进行提醒", Toast.LENGTH_SHORT).show();
			return;
		}
		final Tip mTip = new Tip();
		mTip.setTitle(title);
		mTip.setRemind_date(date);
		mTip.setRemind_quarter(quarter);
		mTip.setAhead_time(ahead_time_textView.getText().toString());
		// parseInt needs the times text to be a plain integer, like the "1" set in onCreate; any
		// other text throws here.
		mTip.setRemind_times(Integer.parseInt(tip_cishu_textView.getText().toString()));
		mTip.setRemind_type(getRemindTypeNow());
		mTip.setOwner_flag(owner_flag);
		mTip.setVisible_flag(visible_flag);
		mTip.setAdd_user_id(String.valueOf(application.getLoginInfo().getId()));
		mTip.setNick_name(application.getLoginInfo().getNick_name());
		mTip.setDeleted("0");
		mTip.setIsEnable(Tip.TIP_ENABLE);
		mTip.setClient_status(Tip.CLIENT_STATUS_ADD);
		mTip.setClient_update_time(StringUtils.currentTime());
		mTip.setAdd_time(StringUtils.currentTime());
		showPd();
		// Created on the main thread, so handleMessage runs there and may touch views and finish
		// the activity; the worker thread only sends 1 for success or 0 for failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				cancelPd();
				if (msg.what == 1) {
					UIHelper.toastMsg(TipAddActivity.this, "添加成功");
					// Queued only after the insert, so the sync job gets the tip with the local id
					// the alarm needs.
					application.getmSynInterface().addToSynQueue(mTip, SynService.TIP_ADD);
					// Reuses the launching Intent as the result, so the caller gets its own extras
					// such as "remind_date" back alongside "tip".
					Intent intent = getIntent();
					intent.putExtra("tip", mTip);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					UIHelper.toastMsg(TipAddActivity.this, "添加失败");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// addTip gives the tip its local id, which the alarm uses as its request code.
				boolean added = application.getmTipDBImple().addTip(mTip);
				handler.sendEmptyMessage(added ? 1 : 0);
			}
		}).start();
	}

	/** "HH:mm" 转成当天的分钟数, 如"08:30"为510 */
	protected int getTime(String string) {
		String[] time = string.split(":");
		int result = 0;
		// Input without a colon, such as "8", throws inside the try and yields 0, i.e. midnight.
		try {
			result = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 铃声占第一位，震动占第二位
	private int getRemindTypeNow() {
		// Both boxes checked gives 3, ring only 1, vibrate only 2, neither 0.
		int temp = 0;
		if (check_ring.isChecked()) {
			temp += 1;
		}
		if (check_vibrate.isChecked()) {
			temp += 2;
		}
		return temp;
	}

	private String getNames(int flag) {
		// Flag 0 is shown as all members without asking the application for names.
		return flag == 0 ? "全体成员" : application.getNamesByFlag(flag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_add);
		ViewUtils.inject(this);
		activity_title_textView.setText("添加提醒");
		initSound();

		String date = getIntent().getStringExtra("remind_date");
		tip_date_textView.setText(StringUtils.isEmpty(date) ? StringUtils.currentDate() : date);
		// 默认一小时后提醒, 最晚当天23:59
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// e.g. at 23:20, now+60 is 1460, so the cap gives 1439, i.e. 23:59; the date is not moved
		// to the next day.
		tip_time_textView.setText(StringUtils.convertTimeReal(Math.min(now + 60, 23 * 60 + 59)));
		tip_cishu_textView.setText("1");
		ahead_time_textView.setText("10");
		tip_member_textView.setText(getNames(owner_flag));
		visible_member_textView.setText(getNames(visible_flag));
		check_ring.setChecked(true);
		check_vibrate.setChecked(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves both flags unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == UIHelper.REQUEST_CHOOSE_OWNER_MEMBER) {
			owner_flag = data.getIntExtra("flag", 0);
			tip_member_textView.setText(getNames(owner_flag));
		} else if (requestCode == UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER) {
			visible_flag = data.getIntExtra("flag", 0);
			visible_member_textView.setText(getNames(visible_flag));
		}
	}

	private RecognizerDialog mIatDialog;

	/** 按"sn"保存的听写片段 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				UIHelper.toastMsg(TipAddActivity.this, "初始化失败，错误码：" + code);
			}
		}
	};

	private void initSound() {
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		mIatDialog = new RecognizerDialog(this, mInitListener);
	}

	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		public void onError(SpeechError error) {
			UIHelper.toastMsg(TipAddActivity.this, error.getPlainDescription(true));
		}
	};

	/** 语音输入提醒内容 */
	public void recordSound(View view) {
		// Clearing the field and the fragment map first makes each recording replace the text
		// instead of adding to it.
		add_tip_editText.setText(null);
		mIatResults.clear();
		mIatDialog.setListener(recognizerDialogListener);
		mIatDialog.show();
	}

	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		try {
			// If the result isn't valid JSON, sn stays null and the fragment is stored under the
			// null key, which a HashMap allows.
			sn = new JSONObject(results.getResultString()).optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		// The whole text is rebuilt from all fragments on every result, so a later fragment with
		// the same sn shows up in its original place.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		add_tip_editText.setText(resultBuffer.toString());
		add_tip_editText.setSelection(add_tip_editText.length());
	}
}
