/*
 * Records a repair for one item and shows that item's existing repair history. onCreate reads the
 * MObjectDetails passed as "Bean", sets up dictation, builds the history adapter and requests
 * records by goods id. The finish button posts description, merchant, contact and date, closing
 * the screen on success. Each microphone button calls recordSound on its field, which clears the
 * field and applies preference settings through setParam. It then either shows the recognizer
 * dialog, whose results printResult assembles into that field, or listens without a dialog, where
 * results are only logged. initSound must run before any recording because it creates mIat,
 * mIatDialog and mSharedPreferences.
 */
package com.torrotor.hr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torrotor.hr.R;
import com.torrotor.hr.adapter.ObjectXiuLiAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.XiuLiDetailBean;
import com.torrotor.hr.model.XiuLiListBean;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.DialogHelper;
import com.torrotor.hr.utils.JsonParser;
import com.torrotor.hr.utils.UIHelper;
import com.torrotor.hr.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectXiuLiActivity extends BaseActivity {
	/**
	 * Item being repaired; its id is sent as goods_id in both requests and its name fills name_tv.
	 */
	private MObjectDetails detailsBean;
	@ViewInject(R.id.return_ib)
	ImageButton return_ib;
	@ViewInject(R.id.objec_finish)
	ImageButton objec_finish;
	@ViewInject(R.id.repair_item_listview)
	private ListView repair_item_listview;
	@ViewInject(R.id.name_tv)
	TextView name_tv; // 物品名称
	@ViewInject(R.id.date_tv)
	TextView date_tv; // 维修日期
	@ViewInject(R.id.repair_shangjia_et)
	EditText repair_shangjia_et; // 维修商家
	@ViewInject(R.id.desprition)
	EditText desprition; // 描述
	@ViewInject(R.id.phonenumber_tv)
	TextView phonenumber_tv;
	@ViewInject(R.id.sound_imageView1)
	private ImageView sound_imageView1;
	@ViewInject(R.id.sound_imageView2)
	private ImageView sound_imageView2;
	private ObjectXiuLiAdapter adapter;
	/**
	 * History rows; GetRepairReocrd appends to this list and then notifies the adapter built on
	 * it.
	 */
	private List<XiuLiDetailBean> xiuLiList;
	

	/**
	 * Dictation settings read by setParam and recordSound; opened in initSound.
	 */
	private SharedPreferences mSharedPreferences;

	protected static final String TAG = "ObjectXiuLi";
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * Single reusable toast, so each new tip replaces the previous text instead of queuing.
	 */
	private Toast mToast;
	private DialogHelper dialogHelper;
	private InputMethodManager imm;
	// 引擎类型
	private String mEngineType = "cloud";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectxiuli);
		ViewUtils.inject(this);
		// The caller must supply a serializable MObjectDetails under the key "Bean".
		detailsBean = (MObjectDetails) this.getIntent().getExtras().getSerializable("Bean");
		// Runs before any button can trigger recordSound, which depends on the objects created
		// here.
		initSound();// 初始化语音识别
		name_tv.setText(detailsBean.name);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		WindowManager wm = this.getWindowManager();
		// Screen width is handed to both the dialog helper and the adapter for sizing.
		int width = wm.getDefaultDisplay().getWidth();
		dialogHelper = new DialogHelper(this, getApplicationContext(), width);
		xiuLiList = new ArrayList<XiuLiDetailBean>();
		adapter = new ObjectXiuLiAdapter(xiuLiList,getApplicationContext(),width);
		repair_item_listview.setAdapter(adapter);
		// The history request starts once the list and adapter exist to receive the rows.
		GetRepairReocrd();
	}

	/***
	 * 方法描述：点击事件
	 * 
	 * @param v
	 ***/
	@OnClick({ R.id.objec_finish, R.id.return_ib, R.id.date_tv, R.id.sound_imageView1,
			R.id.sound_imageView2, R.id.tip_date_tv, R.id.tip_time_tv })
	private void onClick(View v) {
		Time t ;
		switch (v.getId()) {
		case R.id.return_ib: // 返回
			finish();
			break;
		case R.id.objec_finish: // 完成
			requestXiuLI();
			break;
		case R.id.sound_imageView2: // 商家语音
			recordSound(repair_shangjia_et);
			break;
		case R.id.sound_imageView1: // 描述声音按钮
			recordSound(desprition);
			break;
		case R.id.date_tv: // 选择日期
			   // The current time seeds the picker; Time.month is zero-based, so March arrives as
			   // 2.
			   t = new Time(); 
		       t.setToNow();
			   int year = t.year;
		       int month = t.month;
		       int day = t.monthDay;
		       int hour = t.hour;
			dialogHelper.showDateTimePicker(date_tv, "选择日期", year, month, day);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 方法描述：维修记录提交
	 */
	private void requestXiuLI(){
		// Submission requires a non-empty description; otherwise only a toast is shown and nothing
		// is sent.
		if(!"".equals(desprition.getText().toString())&&desprition.getText().toString()!=null){
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("goods_id", String.valueOf(detailsBean.id)));
			list.add(new BasicNameValuePair("goods_name", name_tv.getText().toString()));
			list.add(new BasicNameValuePair("description", desprition.getText().toString()));
			list.add(new BasicNameValuePair("merchant_name", repair_shangjia_et.getText().toString()));
			list.add(new BasicNameValuePair("merchant_contact", phonenumber_tv.getText().toString()));
			// While the date label still shows the prompt "请选择", no date was picked, so an empty
			// mend_date is sent.
			if("请选择".equals(date_tv.getText().toString())){
				list.add(new BasicNameValuePair("mend_date", ""));
			}else{
				list.add(new BasicNameValuePair("mend_date", date_tv.getText().toString()));
			}
			ApiClient.post(ApiClient.AddFIXLOG, list, new ApiClient.NetWorkLisner() {
				
				@Override
				public void onStop() {
					cancelPd();
				}
				
				@Override
				public void onStart() {
					showPd();
				}
				
				@Override
				public void onResultSuccess(JsonElement bizdata) {
					// A successful save simply closes the screen, with no local update of the
					// history list.
					finish();
				}
				
				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(ObjectXiuLiActivity.this, error.getError_info());
				}
				
				@Override
				public void onFailure(String mString, HttpException mException) {
					UIHelper.toastMsg(ObjectXiuLiActivity.this, mString);
				}
			});
		}else{
			 Toast.makeText(getApplicationContext(), "请输入描述信息",Toast.LENGTH_SHORT).show(); 
		}

	}
	
	/**
	 * 方法描述：获取维修记录
	 */
	private void GetRepairReocrd() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("goods_id", String.valueOf(detailsBean.id)));
		ApiClient.post(ApiClient.GETFIXLOG, list, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
				cancelPd();
			}

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				// Parses the reply directly from the JsonElement into XiuLiListBean.
				XiuLiListBean bean = gson.fromJson(bizdata, XiuLiListBean.class);
				// Appends, so rows accumulate in the list created in onCreate.
				xiuLiList.addAll(bean.getList());
				adapter.notifyDataSetChanged();
				// Runs after notifyDataSetChanged so the list height is measured with the new rows
				// included.
				Utility.setListViewHeightBasedOnChildren(repair_item_listview);
			}

				@Override
				public void onResultError(MError error) {
					UIHelper.toastMsg(ObjectXiuLiActivity.this, error.getError_info());
				}

				@Override
				public void onFailure(String mString, HttpException mException) {
					UIHelper.toastMsg(ObjectXiuLiActivity.this, mString);
				}
			});
	}

	/**
	 * 声音界面初始化
	 */
	private void initSound() {
		// Registers the speech SDK with the app id before any recognizer or dialog is created from
		// it.
		SpeechUtility.createUtility(ObjectXiuLiActivity.this,
				SpeechConstant.APPID + "=YOUR_IFLYTEK_APPID");

		// The recognizer and the dialog share mInitListener, so a failed setup of either is
		// reported the same way.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);

		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		// Every init code is logged; anything other than ErrorCode.SUCCESS is also shown as a tip.
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	/**
	 * 显示文本
	 * 
	 * @param str
	 */
	private void showTip(final String str) {
		// mToast is created in initSound; this branch only covers calls made before that.
		if (mToast == null) {
			mToast = new Toast(this);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * Rebuilds all recognizer parameters before each recording; each preference key falls back to
	 * the default given in its call.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// Defaults to "mandarin"; any value other than "en_us" selects Chinese and is passed on as
		// the accent.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS,
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS,
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT,
				mSharedPreferences.getString("iat_punc_preference", "1"));

		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
				.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIat.setParameter(SpeechConstant.ASR_DWA,
				mSharedPreferences.getString("iat_dwa_preference", "0"));
	}

	/**
	 * 识别监听器。
	 */
	int ret = 0; // 函数调用返回值
	/**
	 * Used only when the "iat_show" preference is false.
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
		public void onResult(RecognizerResult results, boolean isLast) {
			// Results are only logged here, so nothing is written to a field, unlike the dialog
			// path.
			Log.d(TAG, results.getResultString());
		}

		@Override
		public void onVolumeChanged(int volume) {
			// Shows a tip on every volume change while speaking.
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 开始录音
	 * 
	 * @param mTextView
	 */
	private void recordSound(EditText mTextView) {
		// Final copy so the dialog listener created below can write into this field.
		final EditText mTextViewa = mTextView;
		RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
			// 返回结果
			public void onResult(RecognizerResult results, boolean isLast) {
				printResult(results, mTextViewa);
			}

			// 识别回调错误.
			public void onError(SpeechError error) {
				showTip(error.getPlainDescription(true));
			}

		};
		// Clearing both the field and mIatResults makes a new recording start from empty text.
		mTextView.setText(null);// 清空显示内容
		mIatResults.clear();
		// 设置参数
		setParam();
		// Defaults to true, so the dialog is used unless the preference turns it off.
		boolean isShowDialog = mSharedPreferences.getBoolean("iat_show", true);
		if (isShowDialog) {
			// 显示听写对话框
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
			showTip("开始录音");
		} else {
			// 不显示听写对话框
			ret = mIat.startListening(recognizerListener);
			// ret holds the start code; anything but SUCCESS is shown to the user.
			if (ret != ErrorCode.SUCCESS) {
				showTip("听写失败,错误码：" + ret);
			} else {
				showTip("start");
			}
		}
	}

	/**
	 * 显示提示语音输入结果
	 * 
	 * @param results
	 */
	private void printResult(RecognizerResult results, EditText editText) {
		// The text of this chunk, and sn below, both come from the same JSON result string.
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// sn orders the chunks; if the JSON cannot be parsed, sn stays null and the text is
			// stored under a null key.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A chunk with an already seen sn replaces the earlier text but keeps its position, since
		// LinkedHashMap keeps first insertion order.
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		// Chunks are joined in insertion order, giving the full dictated text so far.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		if (resultBuffer.length() > 0) {
			// Drops the final character of the joined text: chunks "ab" and "c." give "abc." and
			// the field shows "abc".
			resultBuffer.deleteCharAt(resultBuffer.length() - 1);
		}
		editText.setText(resultBuffer.toString());// 听写结果显示
	}
}
