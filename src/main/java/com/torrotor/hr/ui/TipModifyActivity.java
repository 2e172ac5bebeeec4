/*
 * Lets the user edit an existing reminder passed in as a serialized Tip, then saves it to the
 * local tip store and returns it to the caller. onCreate fills the form from the Tip through
 * putData. Click handlers open pickers or member-choice screens, and the chosen members come back
 * into owner_flag and visible_flag through onActivityResult. On confirm, the chosen date plus the
 * minutes in the time field must lie in the future; a background thread then reloads the stored
 * tip, copies the form into it, updates the store and posts the outcome to a UI-thread Handler.
 * The content field can also be filled by speech dictation, which joins partial results by their
 * sn key.
 */
package com.torrotor.hr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.db.TipDBImple;
import com.torrotor.hr.model.Tip;
import com.torrotor.hr.utils.JsonParser;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI thread and the save thread share mTip, owner_flag and visible_flag; at save time the form
 * views, not mTip, hold the values that are written.
 */
public class TipModifyActivity extends BaseActivity {

	@ViewInject(R.id.activity_title_textView)
	private TextView activity_title_textView;
	@ViewInject(R.id.main_tip_ok)
	private ImageView main_tip_ok;

	@ViewInject(R.id.add_tip_editText)
	private EditText add_tip_editText;

	@ViewInject(R.id.remind_quarter_relative)
	private LinearLayout remind_quarter_relative;

	@ViewInject(R.id.remind_date_relative)
	private RelativeLayout remind_date_relative;
	@ViewInject(R.id.remind_times_linearlayout)
	private LinearLayout remind_times_linearlayout;
	@ViewInject(R.id.owner_flag_linearlayout)
	private LinearLayout owner_flag_linearlayout;
	@ViewInject(R.id.ahead_time_linearlayout)
	private LinearLayout ahead_time_linearlayout;
	@ViewInject(R.id.visible_flag_linearlayout)
	private LinearLayout visible_flag_linearlayout;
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
	
	
	/**
	 * The Tip being edited. It is set from the intent in onCreate and replaced during save by the
	 * stored copy when one is found.
	 */
	private Tip mTip;
	/**
	 * The launching intent is reused as the result intent, so the edited Tip goes back under the
	 * same "tip" key.
	 */
	Intent intent;
	
	/**
	 * Member bit flags. They start from the Tip in putData, change only in onActivityResult, and
	 * are copied into the Tip on save.
	 */
	int visible_flag,owner_flag;
	
	/**
	 * A single handler for every listed view, wired up by ViewUtils.inject in onCreate.
	 */
	@OnClick({R.id.main_tip_ok,R.id.remind_quarter_relative, R.id.owner_flag_linearlayout, R.id.visible_flag_linearlayout, R.id.ahead_time_linearlayout, R.id.remind_times_linearlayout,R.id.remind_date_relative })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tip_ok:
			if (StringUtils.isEmpty(add_tip_editText.getText().toString())) {
				UIHelper.toastMsg(this, "请输入提醒内容");
			} else {
				// Gets the start of the chosen day in milliseconds, then adds the time field as
				// minutes. For example, 09:30 gives getTime 570, and 570 * 60 * 1000 = 34,200,000
				// ms is added.
				Calendar c = Calendar.getInstance();
				 c.setTime(StringUtils.toDate2(tip_date_textView.getText().toString().trim()));
				 long longdate = c.getTimeInMillis();
				 
				longdate += getTime(tip_time_textView.getText().toString()) * 60 * 1000;
				// A time equal to now is also rejected, so only a strictly future moment passes.
				if (longdate <= System.currentTimeMillis()) {
					Toast.makeText(getApplicationContext(), "您不能够选择过去的时间进行提醒", Toast.LENGTH_SHORT).show();

				} else {
					showPd();
					// Created on the UI thread, so handleMessage runs there. If the update fails,
					// msg.what is 0: the progress dialog closes and the screen stays open.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								cancelPd();
								UIHelper.toastMsg(TipModifyActivity.this, "修改成功");
								intent.putExtra("tip", (Tip) msg.obj);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								cancelPd();
								UIHelper.toastMsg(TipModifyActivity.this, "修改失败");
							}
						}
					};
					// Database work runs off the UI thread, and results reach the screen only
					// through handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							TipDBImple tipDbImple = application.getmTipDBImple();
							// Reloading keeps the stored values of fields the form does not show.
							// If the id is not found, the Tip from the intent is edited instead.
							Tip databaseTip = tipDbImple.searchTip(mTip.getId());
							if (databaseTip != null) {
								mTip = databaseTip;
							}
							mTip.setTitle(add_tip_editText.getText().toString());
							mTip.setAhead_time(ahead_time_textView.getText().toString());
							mTip.setClient_update_time(StringUtils.currentTime());
							// Stored as minutes since midnight, the same value that was added to
							// the date for the future check.
							mTip.setRemind_quarter(getTime(tip_time_textView.getText().toString()));
							mTip.setRemind_times(Integer.parseInt((tip_cishu_textView.getText().toString())));
							mTip.setRemind_type(getRemindTypeNow());
							mTip.setVisible_flag(visible_flag);
							mTip.setOwner_flag(owner_flag);
							mTip.setClient_status(Tip.CLIENT_STATUS_MODIFY);
							mTip.setRemind_date(tip_date_textView.getText().toString().trim());
							Message msg = new Message();
							boolean saved = tipDbImple.updateTip(mTip);
							System.out.println("mtip++++++++++++++++++++这个上传"+mTip.getVisible_flag());
							// handleMessage branches on this: 1 when updateTip reports success,
							// otherwise 0.
							msg.what = saved ? 1 : 0;
							msg.obj = mTip;
							handler.sendMessage(msg);
						}
					}).start();

				}
			}
			break;
		case R.id.remind_quarter_relative:
			dialogHelper.showRemindTimePicker(tip_time_textView);
			break;
		case R.id.owner_flag_linearlayout:
			// The member screen starts from the flag stored in mTip. mTip keeps its loaded value
			// until save, so this is not the owner_flag picked earlier on this screen.
			UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_OWNER_MEMBER, mTip.getOwner_flag(), true);

			break;
		case R.id.visible_flag_linearlayout:
			UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER, mTip.getVisible_flag(), true);

			break;
		case R.id.ahead_time_linearlayout:
			dialogHelper.showRemindAheadTimePicker(ahead_time_textView, "请选择提前提醒时间");
			break;
		case R.id.remind_times_linearlayout:
			dialogHelper.showRemindTimesPicker(tip_cishu_textView, "请选择提醒次数");
			break;
			
		case R.id.remind_date_relative:
			
			
			
			// The picker opens at mTip's stored date, not the date currently shown. An unparseable
			// date falls back to today.
			String date = mTip.getRemind_date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date time;
			try {
				time = sdf.parse(date);
			} catch (ParseException e) {
				
				e.printStackTrace();
				time = new Date();
			}
			// Date.getYear() counts from 1900, so 1900 is added for the picker; getMonth() is
			// zero-based. For example, 2015-03-02 gives 2015, 2, 2.
			int year = time.getYear() + 1900;
			int month = time.getMonth();
			int day = time.getDate();
			dialogHelper.showDateTimePicker(tip_date_textView, "选择日期", year, month, day);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Turns "H:mm" text into minutes since midnight; for example, "14:05" gives 14 * 60 + 5 = 845.
	 * A non-numeric part is logged and the method returns 0.
	 */
	protected int getTime(String string) {
		String[] time = string.split(":");
		int result = 0;
		try {
			int hour = Integer.parseInt(time[0]);
			int minite = Integer.parseInt(time[1]);
			result = hour * 60 + minite;
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return result;
	}

	// 铃声占第一位，震动占第二位
	private int getRemindTypeNow() {
		// Builds the mask: ring alone gives 1, vibrate alone 2, both 3 and neither 0. putData
		// decodes the same bits.
		int temp = 0;
		if (check_ring.isChecked()) {
			temp += 1;
		}
		if (check_vibrate.isChecked()) {
			temp += 2;
		}
		return temp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the add-tip layout, so the title text is replaced below.
		setContentView(R.layout.tip_add);
		ViewUtils.inject(this);
		activity_title_textView.setText("修改提醒");
		// The speech objects must exist before recordSound or any recognizer callback can run.
		initSound();
		
		
		intent = getIntent();
		// The caller must pass a Tip under "tip", because every later step dereferences mTip.
		mTip= (Tip) intent.getSerializableExtra("tip");
		tip_date_textView.setText(mTip.getRemind_date());
		putData(mTip);
	}

	/**
	 * Copies the Tip into the form and seeds owner_flag and visible_flag. The parameter hides the
	 * field of the same name.
	 */
	private void putData(Tip mTip) {
		tip_time_textView.setText(StringUtils.convertTimeReal(mTip.getRemind_quarter()));
		tip_cishu_textView.setText(String.valueOf(mTip.getRemind_times()));
		add_tip_editText.setText(mTip.getTitle());
		ahead_time_textView.setText(String.valueOf(mTip.getAhead_time()));
		
		owner_flag = mTip.getOwner_flag();
		visible_flag = mTip.getVisible_flag();
		tip_member_textView.setText(application.getNamesByFlag(mTip.getOwner_flag()));
		visible_member_textView.setText(application.getNamesByFlag(mTip.getVisible_flag()));
		
		tip_cishu_textView.setText(String.valueOf(mTip.getRemind_times()));
		ahead_time_textView.setText(String.valueOf(mTip.getAhead_time()));
		int type = mTip.getRemind_type();
		// Masks bit 0 and bit 1 of the remind type. For example, type 3 gives ring 1 and vibrate
		// 2, so both boxes are checked.
		int ring = type & 0x00000001;
		// 获得第二位的设定值
		int vibrate = type & 0x00000002;
		if (ring == 1) {
			check_ring.setChecked(true);
		} else {
			check_ring.setChecked(false);
		}
		if (vibrate == 2) {
			check_vibrate.setChecked(true);
		} else {
			check_vibrate.setChecked(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK changes a flag. The member screen returns its selection under "flag", and
		// 0 is used when the extra is absent.
		if (requestCode == UIHelper.REQUEST_CHOOSE_OWNER_MEMBER) {
			if (resultCode == RESULT_OK) {

				owner_flag = data.getIntExtra("flag", 0);

				tip_member_textView.setText(application.getNamesByFlag(owner_flag));
			}
		}else if(requestCode == UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER){
			if(resultCode == RESULT_OK){
				visible_flag = data.getIntExtra("flag", 0);
				
				System.out.println("++++++++++++++"+visible_flag);
				
				visible_member_textView.setText(application.getNamesByFlag(visible_flag));
			}
		}

	}

	/**
	 * The recognizer used without UI when the iat_show setting is false.
	 */
	private SpeechRecognizer mIat;

	/**
	 * The recognizer with its own dialog, used by default in recordSound.
	 */
	private RecognizerDialog mIatDialog;

	private SharedPreferences mSharedPreferences;

	/**
	 * Partial results keyed by sn. The linked map keeps insertion order, so printResult joins them
	 * in arrival order, and a repeated sn replaces its text in place.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private Toast mToast;

	private String mEngineType = "cloud";

	/**
	 * Shared by the recognizer and the dialog. It reports only a non-success init code.
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

			if (code != ErrorCode.SUCCESS) {

				showTip("初始化失败，错误码：" + code);
			}
		}
	};
	/**
	 * Holds the return code of the last startListening call.
	 */
	int ret = 0;

	/**
	 * Sets up the SDK utility before creating the recognizer and the dialog. The private
	 * preferences opened here are read later by setParam and recordSound.
	 */
	private void initSound() {
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);
		mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Callbacks for the dialog path. Each result, partial or last, is merged by printResult.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);

		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};
	/**
	 * Callbacks for the path without a dialog. Every volume change shows a toast.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			showTip("结束说话");
		}

		@Override
		public void onResult(final RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		@Override
		public void onVolumeChanged(int volume) {
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * Reuses one Toast, so a new message replaces the text on screen instead of queueing another
	 * toast.
	 */
	private void showTip(String str) {
		if (mToast == null) {
			mToast = new Toast(this);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * Applies the dictation settings from preferences before each session. Clearing params first
	 * stops values from an earlier session from carrying over.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
		// Any value other than en_us is sent as the accent with Chinese as the language, as with
		// the default "mandarin".
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "0"));
	}

	public void recordSound(View view) {
		// Clears the field and earlier partials, so dictation replaces the content instead of
		// appending to it.
		add_tip_editText.setText(null);
		mIatResults.clear();
		setParam();
		// Defaults to true, so the dialog is used unless a setting turns it off.
		boolean isShowDialog = mSharedPreferences.getBoolean("iat_show", true);
		if (isShowDialog) {
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
			showTip("开始录音");
		} else {
			ret = mIat.startListening(recognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				showTip("听写失败,错误码：" + ret);
			} else {
				showTip("start" );
			}
		}

	}

	/**
	 * Parses one result chunk's text and its sn. If the JSON does not parse, sn stays null and the
	 * text is stored under the null key. All stored chunks are then joined and the cursor moved to
	 * the end; for example, sn 1 "Call" and sn 2 " home" give "Call home".
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		add_tip_editText.setText(resultBuffer.toString());
		add_tip_editText.setSelection(add_tip_editText.length());
	}
}
