/*
 * Records a donation of the item passed in through the intent extra "Bean". The screen shows the
 * item name, lets the user pick the donor unit from ObjectWelfareList (which also fills the
 * contact), pick a date through DialogHelper, and dictate the description by speech. onCreate must
 * inject the views and read the bean before anything uses them. Speech flows from recordSound
 * through the dialog listener into printResult, which gathers fragments in mIatResults and
 * rewrites the description field. The finish button posts the filled fields to
 * ApiClient.ADDDONORLOG and closes the screen on success.
 */
package com.torrotor.hr.ui;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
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
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.utils.DialogHelper;
import com.torrotor.hr.utils.JsonParser;
import com.torrotor.hr.utils.UIHelper;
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

/**
 * desc：物品捐赠
 */

public class ObjectJuanZengActivity extends BaseActivity {
    /**
     * Log tag used by the init listener and the recognizer callbacks.
     */
    protected static final String TAG = "ObjectXiuLi";
    @ViewInject(R.id.return_ib)
    ImageButton return_ib;
    @ViewInject(R.id.objec_finish)
    ImageButton objec_finish;
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    /**
     * Holds the chosen donor unit and shows "请选择" until one is picked; requestXiuLI leaves out
     * donor_name while it still shows that text.
     */
    @ViewInject(R.id.repair_shangjia_et)
    TextView repair_shangjia_et;
    @ViewInject(R.id.phonenumber_tv)
    EditText phonenumber_tv;
    @ViewInject(R.id.desprition)
    EditText desprition;
    /**
     * Follows the same "请选择" convention as the donor field, so donor_date is sent only after a
     * date has been picked.
     */
    @ViewInject(R.id.date_tv)
    TextView date_tv;

    @ViewInject(R.id.sound_imageView1)
    private ImageView sound_imageView1;
    @ViewInject(R.id.sound_imageView2)
    private ImageView sound_imageView2;
    /**
     * The item being donated; its id and name go into the request.
     */
    private MObjectDetails detailsBean;
    private InputMethodManager imm;
    private DialogHelper dialogHelper;
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private SharedPreferences mSharedPreferences;
    private Toast mToast;
    /**
     * A LinkedHashMap keeps fragments in arrival order for joining, and a repeated sn overwrites
     * its entry instead of adding a second one.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String mEngineType = "cloud";
    /**
     * Shared by both the recognizer and the dialog; only non-success init codes are shown to the
     * user.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * Stores the return code of the last startListening call.
     */
    int ret = 0; // 函数调用返回值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objectjuanzeng);
        ViewUtils.inject(this);
        // The launching intent must carry a serializable MObjectDetails under "Bean", because
        // detailsBean is dereferenced straight away.
        detailsBean = (MObjectDetails) getIntent().getExtras().getSerializable("Bean");
        // Speech objects are created here so they exist before any sound button is clicked.
        initSound();
        name_tv.setText(detailsBean.name);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The date picker opened from date_tv comes from this helper.
        dialogHelper = new DialogHelper(this, getApplicationContext(), screenWidth);
    }

    @OnClick({R.id.return_ib, R.id.objec_finish, R.id.sound_imageView1, R.id.repair_shangjia_et, R.id.date_tv,R.id.sound_imageView2})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_ib:
                finish();
                break;
            case R.id.objec_finish://完成
                requestXiuLI();
                break;
            case R.id.sound_imageView1:
                recordSound(desprition);
                break;
            case R.id.repair_shangjia_et://捐赠单位
                Intent intent = new Intent(ObjectJuanZengActivity.this,ObjectWelfareList.class);
                // Request code 11 is matched in onActivityResult to read the chosen unit and
                // contact.
                startActivityForResult(intent,11);
                break;
            case R.id.date_tv://选择日期
                // The current date is used as the picker's starting value; Time.month is
                // zero-based, so January is passed as 0.
                Time t = new Time();
                t.setToNow(); // 取得系统时间。
                int year = t.year;
                int month = t.month;
                int day = t.monthDay;
                int hour = t.hour; // 0-23
                dialogHelper.showDateTimePicker(date_tv, "选择日期", year, month, day);
                break;
        }
    }

    /**
     * Only an empty description blocks the request. donor_contact is always sent, even when empty,
     * while donor_name and donor_date are optional.
     */
    private void requestXiuLI() {
        //非空判断
        if (!"".equals(desprition.getText().toString()) && desprition.getText().toString() != null) {
            //网络请求
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("goods_id", String.valueOf(detailsBean.id)));
            list.add(new BasicNameValuePair("goods_name", name_tv.getText().toString()));
            list.add(new BasicNameValuePair("description", desprition.getText().toString()));
            if (!"请选择".equals(repair_shangjia_et.getText().toString()))
                list.add(new BasicNameValuePair("donor_name", repair_shangjia_et.getText().toString()));
            list.add(new BasicNameValuePair("donor_contact", phonenumber_tv.getText().toString()));
            if (!"请选择".equals(date_tv.getText().toString())) list.add(new BasicNameValuePair("donor_date", date_tv.getText().toString()));

            // onStart and onStop show and hide the progress dialog. A business error shows
            // error_info, a transport failure shows the message, and success closes the screen.
            ApiClient.post(ApiClient.ADDDONORLOG, list, new ApiClient.NetWorkLisner() {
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
                    finish();
                }

                @Override
                public void onResultError(MError error) {

                    UIHelper.toastMsg(ObjectJuanZengActivity.this, error.getError_info());
                }

                @Override
                public void onFailure(String message, HttpException exception) {
                    UIHelper.toastMsg(ObjectJuanZengActivity.this, message);
                }

            });
        } else {
            // Shown when the description is empty; nothing is sent.
            Toast.makeText(getApplicationContext(), "请输入描述信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the app id with SpeechUtility before creating the recognizer and the dialog. It
     * also opens the "com.iflytek.setting" preferences read by setParam and recordSound, and
     * creates the single toast reused by showTip.
     */
    private void initSound() {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        SpeechUtility.createUtility(ObjectJuanZengActivity.this, "appid=" + "YOUR_APP_ID");
        mIat = SpeechRecognizer.createRecognizer(ObjectJuanZengActivity.this, mInitListener);
        // 使用UI听写功能
        mIatDialog = new RecognizerDialog(ObjectJuanZengActivity.this, mInitListener);
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
        mToast = Toast.makeText(ObjectJuanZengActivity.this, "", Toast.LENGTH_SHORT);
    }

    /**
     * Reusing one toast makes a new tip replace the current text instead of queueing behind it.
     */
    private void showTip(final String str) {
        if (mToast == null) {
            mToast = new Toast(this);
        }
        mToast.setText(str);
        mToast.show();
    }
    /**
     * Clears earlier parameters, then sets the engine and JSON result format. Language, endpoint
     * timeouts, punctuation and dynamic correction are read from preferences, each with a default.
     */
    public void setParam() {
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // With the default "mandarin", language becomes zh_cn with accent mandarin; only "en_us"
        // switches the language to English and sets no accent.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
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
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
        // 设置音频保存路径
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
        // 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
        mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "0"));
    }

    /**
     * Used only when the iat_show preference is false. Its callbacks show tips and log the raw
     * result; this path does not write into a text field.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Called on each volume change, so the tip text is refreshed continually while the
            // user speaks.
            showTip("当前正在说话，音量大小：" + volume);
        }

    };

    /**
     * Clears the target field and the stored fragments, applies the parameters, then either shows
     * the dictation dialog (the default) or starts listening without UI.
     */
    private void recordSound(final EditText mTextView) {
        RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

            public void onResult(RecognizerResult results, boolean isLast) {
                printResult(results, mTextView);
            }


            public void onError(SpeechError error) {
                showTip(error.getPlainDescription(true));
            }

        };
        //clear the initial text
        mTextView.setText(null);// 清空显示内容
        // Without this, fragments from the previous dictation would be joined into the new text.
        mIatResults.clear();
        // 设置参数
        setParam();
        boolean isShowDialog = mSharedPreferences.getBoolean("iat_show", true);
        if (isShowDialog) {
            // 显示听写对话框
            mIatDialog.setListener(recognizerDialogListener);
            mIatDialog.show();
            showTip("开始录音");
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(recognizerListener);
            // A non-success code is shown to the user and no listening takes place.
            if (ret != ErrorCode.SUCCESS) {
                showTip("听写失败,错误码：" + ret);
            } else {
                showTip("start");
            }
        }
    }

    /**
     * Takes the text of one result with JsonParser and its sn from the raw JSON, stores it, then
     * rebuilds the whole text from all fragments. For example, sn "1"→"你好" and sn "2"→"。" join to
     * "你好。", and removing the final character leaves "你好".
     */
    private void printResult(RecognizerResult results, EditText editText) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null and the fragment is stored under the
            // null key, which a HashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // The guard prevents deleteCharAt(-1) from throwing when the joined text is empty.
        if (resultBuffer.length() > 0) {
            resultBuffer.deleteCharAt(resultBuffer.length() - 1);
        }
        editText.setText(resultBuffer.toString());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 with RESULT_OK is handled, filling the donor from "adress" and the phone
        // from "contact"; a cancelled pick leaves both fields as they were.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            repair_shangjia_et.setText(data.getStringExtra("adress"));
            phonenumber_tv.setText(data.getStringExtra("contact"));
        }
    }
}
