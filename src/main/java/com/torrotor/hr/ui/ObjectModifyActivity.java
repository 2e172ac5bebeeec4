/*
 * Shows one item fetched from the server, lets the user edit its fields and pictures, and posts
 * the edits or a status action back. onCreate sends requestGetGoodsInfo, and its success replaces
 * details and calls init to fill the views; until then details is an empty object. Edits live in
 * the views and in fields such as owner_flag, visible_flag, category_id_current,
 * position_id_current and the paired mFileList and img_ids lists, and requestAddGoods reads them
 * all when the menu's save entry is chosen. New pictures return through onActivityResult, are
 * copied to thumbnails on a worker thread, handed to the UI thread by a Handler and uploaded by
 * requestFile. Voice dictation fills the name or brand field through the speech recognizer built
 * in initSound.
 */
package com.torrotor.hr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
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
import com.torrotor.hr.adapter.MaterialsAdapter;
import com.torrotor.hr.adapter.ObjectLocationAdapter;
import com.torrotor.hr.application.BaseActivity;
import com.torrotor.hr.application.HKApplication;
import com.torrotor.hr.model.Diary;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MFileBean;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.model.ObjectCategory;
import com.torrotor.hr.model.ObjectLocation;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.net.ApiClient.NetWorkLisner;
import com.torrotor.hr.synchronize.NoteFileHelper;
import com.torrotor.hr.utils.DialogHelper;
import com.torrotor.hr.utils.DisplayUtils;
import com.torrotor.hr.utils.FileUtils;
import com.torrotor.hr.utils.ImageUtils;
import com.torrotor.hr.utils.JsonParser;
import com.torrotor.hr.utils.StringUtils;
import com.torrotor.hr.utils.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on BaseActivity, whose inherited application field, showPd and cancelPd are used
 * throughout. The annotated views below are only bound once ViewUtils.inject runs in onCreate, so
 * none of them may be touched before that call.
 */
public class ObjectModifyActivity extends BaseActivity
{
    private static final String TAG = "ObjectModifyActivity";
    /**
     * Pictures shown in the strip. Entries are File objects for pictures added in this session, or
     * whatever StringUtils.getImageList returns for stored pictures, whose toString is then used
     * as the server image id in refreshImageViews.
     */
    private List<Object> mFileList;
    /**
     * Path of the full-size picture last taken or chosen. The camera branch sets it before
     * launching the capture, because the worker thread in onActivityResult reads it to find the
     * photo.
     */
    private String theLarge;
    /**
     * Path of the thumb_ copy made from theLarge; the File built from it is what gets shown and
     * uploaded.
     */
    private String theThumbnail;
    private File imgFile;
    private InputMethodManager imm;
    /**
     * Server file ids kept index-for-index with mFileList. A new picture gets an empty string here
     * until its upload returns an id, and empty entries are skipped when the ids are joined for
     * saving.
     */
    private List<String> img_ids = new ArrayList<String>(); // 文件id
    private BitmapUtils mBitmapUtils;
    /**
     * Passed to StringUtils.getImageList in init and, with its family id set, to the image viewer
     * when a thumbnail is tapped.
     */
    private Diary mDiary;

    private String[] images;
    /**
     * Copied from details in init and replaced by the member chooser result; requestAddGoods sends
     * this field, not the value in details.
     */
    private int visible_flag;
    /**
     * Read once in onCreate; AddPopwindow sizes the category list from it.
     */
    private int screenHeight;
    /**
     * Owner bitmask with bit n set for the member whose user index is n, as init tests it with 1
     * << user_index; replaced by the owner chooser result.
     */
    private int owner_flag;
    /**
     * Null until the category label is first tapped. It is set to an empty list before loading, so
     * every later tap goes straight to AddPopwindow with the adapter built by that load.
     */
    private List<ObjectCategory> toolsList;
    /**
     * Same pattern as toolsList for the location popup: null means not yet requested.
     */
    private List<ObjectLocation> listPosition;
    /**
     * The action menu opened from objec_finish. The menu entry handlers and the cancel and finish
     * requests dismiss it through this field, so they depend on the menu having been opened first.
     */
    private PopupWindow popWindow;
    private MaterialsAdapter adpt;
    private ObjectLocationAdapter positionAdapert;
    private DialogHelper dialogHelper;
    private Dialog dialogCur;

    /**
     * Starts empty and is replaced by the server copy in requestGetGoodsInfo. Its status values 1,
     * 2, 4, 8 and 16 drive the label in init and the menu entries in returnFinish, and the action
     * requests change status locally after success.
     */
    private MObjectDetails details = new MObjectDetails();
    @ViewInject(R.id.name_tv)
    EditText name_et;
    @ViewInject(R.id.catogrey_relative)
    RelativeLayout catogrey_relative;
    @ViewInject(R.id.catogrey_tv)
    TextView catogrey_tv;
    @ViewInject(R.id.buy_date_relative)
    RelativeLayout buy_date_relative;
    @ViewInject(R.id.buy_date_tv)
    TextView buy_date_tv;
    @ViewInject(R.id.buy_price_relative)
    RelativeLayout buy_price_relative;
    @ViewInject(R.id.buy_price_et)
    EditText buy_price_et;
    @ViewInject(R.id.kongjian_location_tv)
    TextView kongjian_location_tv;
    @ViewInject(R.id.kongjian_location_relative)
    RelativeLayout kongjian_location_relative;
    @ViewInject(R.id.shuzhu_relative)
    RelativeLayout shuzhu_relative;
    @ViewInject(R.id.shuzhu_tv)
    TextView shuzhu_tv;
    @ViewInject(R.id.kejian_people_tv)
    TextView kejian_people_tv;
    @ViewInject(R.id.kejian_people_relative)
    RelativeLayout kejian_people_relative;
    @ViewInject(R.id.desprition_tv)
    EditText desprition_tv;
    @ViewInject(R.id.return_ib)
    ImageButton return_ib;
    @ViewInject(R.id.objec_finish)
    ImageButton objec_finish;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.good_status_relative)
    private RelativeLayout good_status_relative;
    @ViewInject(R.id.good_status_tv)
    private TextView good_status_tv;
    @ViewInject(R.id.note_imageViews_linear)
    private LinearLayout noteImageViewsLinearLayout;
    @ViewInject(R.id.note_add_photo_btn)
    private ImageView noteAddPhotoImageView;

    @ViewInject(R.id.linear_all)
    private LinearLayout linear_all;
    @ViewInject(R.id.scro_view)
    private ScrollView scro_view;
    /**
     * Shown by init only when status is 4 or 8.
     */
    @ViewInject(R.id.frame_layout)
    private Button frame_layout;

    @ViewInject(R.id.pinpai_relative)
    RelativeLayout pinpai_relative;
    @ViewInject(R.id.pinpai_et)
    EditText pinpai_et;

    /**
     * When checked, the reminder date and time rows are visible and requestAddGoods requires both
     * to be set.
     */
    @ViewInject(R.id.check_vibrate)
    private CheckBox check_vibrate;
    @ViewInject(R.id.tip_date_relative)
    private RelativeLayout tip_date_relative;
    @ViewInject(R.id.tip_time_relative)
    private RelativeLayout tip_time_relative;
    @ViewInject(R.id.tip_date_tv)
    private TextView tip_date_tv;
    @ViewInject(R.id.tip_time_tv)
    private TextView tip_time_tv;
    @ViewInject(R.id.sound_imageView2)
    private ImageView sound_imageView2;
    @ViewInject(R.id.sound_imageView)
    private ImageView sound_imageView;

    /**
     * Ids of the category and location picked in the popups, seeded from details in init.
     * requestAddGoods sends each only while its label no longer reads 请选择.
     */
    int category_id_current;
    int position_id_current;

    /**
     * Bitmask from the launching intent: bit 1 keeps the pop_xiuli entry, bit 2 pop_zhuanrang and
     * bit 4 pop_zhuanzeng. For example 3 keeps the first two and hides pop_zhuanzeng.
     */
    int menu_flag;
    private Toast mToast;

    /**
     * Speech settings store read by setParam and recordSound; every key read has a default, so an
     * empty store still gives a full configuration.
     */
    private SharedPreferences mSharedPreferences;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    // 引擎类型
    private String mEngineType = "cloud";

    /**
     * Order matters here: the layout must be set and ViewUtils.inject run before title_tv or any
     * bound view is used, and initSound must run before a microphone tap. The item request goes
     * out last; its callback calls init, which needs the views already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objectadd);
        // Kept so the keyboard can be hidden before the picture chooser opens.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        dialogHelper = new DialogHelper(this, getApplicationContext(), screenWidth);
        mFileList = new ArrayList<Object>();
        ViewUtils.inject(this);
        // Defaults to 0 when the extra is absent, which hides all three menu entries gated by
        // menu_flag.
        menu_flag = getIntent().getIntExtra("menu_flag", 0);
        title_tv.setText("物品详情");
        initSound();
        requestGetGoodsInfo();
        // Toggling the reminder box only shows or hides the date and time rows; their text is not
        // cleared, so unchecking and checking again keeps the earlier picks.
        check_vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tip_date_relative.setVisibility(View.VISIBLE);
                    tip_time_relative.setVisibility(View.VISIBLE);
                } else
                {
                    tip_date_relative.setVisibility(View.GONE);
                    tip_time_relative.setVisibility(View.GONE);

                }

            }
        });

    }

    /**
     * Copies the loaded details into the views and working fields; it must run only after details
     * holds the server copy.
     */
    private void init()
    {
        visible_flag = details.visible_flag;
        owner_flag = details.owner_flag;
        // The action button shows when the current user's bit is set in owner_flag, or when no
        // owner bit is set at all. For user index 2, myFlag is 4: owner_flag 5 (binary 101) gives
        // 5 & 4 = 4 and shows it, while owner_flag 3 gives 0 and hides it.
        int user_index= HKApplication.getInstance().getLoginInfo().getUser_index();
        int myFlag=1<<user_index;
        if ((details.owner_flag & myFlag) > 0 || owner_flag == 0) {
            objec_finish.setVisibility(View.VISIBLE);
        } else {
            objec_finish.setVisibility(View.GONE);
        }
        System.out.println("+++++++++++++++++++++++++++++++" + linear_all.getHeight());
        // For statuses 4 and 8 the scroll view's minimum height is set to linear_all's current
        // height and frame_layout is shown.
        if (details.status == 4 || details.status == 8)
        {
            scro_view.setMinimumHeight(linear_all.getHeight());
            frame_layout.setVisibility(View.VISIBLE);
        }
        name_et.setText(details.name);
        category_id_current = details.category_id;
        position_id_current = details.position_id;
        buy_date_tv.setText(details.buy_date);
        buy_price_et.setText(String.valueOf(details.price));
        // Maps status to a label; any value outside 1, 2, 4, 8 and 16, including 0, reads 正常.
        String strSatus;
        if (details.status == 2)
        {
            strSatus = "转让中";
        } else if (details.status == 4)
        {
            strSatus = "已废弃";
        } else if (details.status == 8)
        {
            strSatus = "已捐赠";
        } else if (details.status == 16)
        {
            strSatus = "已转让";
        } else if (details.status==1)
        {
            strSatus="捐赠中";
        }
        else
        {
            strSatus = "正常";
        }
        good_status_relative.setVisibility(View.VISIBLE);
        good_status_tv.setText(strSatus);
        desprition_tv.setText(details.description);
        // Runs only when is_alert is 1, and then warranty_time must parse as an integer. The count
        // is split by 60: 545 gives 545 / 60 = 9 and 545 % 60 = 5, shown as 9:5 with no zero
        // padding; requestAddGoods turns that text back into 545.
        if (details.is_alert == 1)
        {
            tip_date_tv.setText(details.warranty_date);
            int min=Integer.valueOf(details.warranty_time)/60;
            int second=Integer.valueOf(details.warranty_time)%60;
            String str=new StringBuilder(String.valueOf(min)).append(":").append(second).toString();
            tip_time_tv.setText(str);
            tip_date_relative.setVisibility(View.VISIBLE);
            tip_time_relative.setVisibility(View.VISIBLE);
            // Checking the box here also fires the listener set in onCreate, which makes the same
            // rows visible.
            check_vibrate.setChecked(true);
        }
        shuzhu_tv.setText(details.owner_user);
        kejian_people_tv.setText(details.visible_user);
        kongjian_location_tv.setText(details.position_name);
        catogrey_tv.setText(details.category_name);
        pinpai_et.setText(details.band);
        mFileList = new ArrayList<Object>();
        // Removal and upload use one index for both mFileList and img_ids, so getImageList must
        // yield one entry per comma-separated id, in the same order as the split below.
        String files = details.img_ids;
        mFileList = new ArrayList<Object>();
        mDiary = new Diary();
        mFileList = StringUtils.getImageList(files, mDiary);
        if (!StringUtils.isEmpty(files))
        {
            images = files.split(",");
            for (int i = 0; i < images.length; i++)
            {
                img_ids.add(images[i]);
            }
        }
        // Created before refreshImageViews, which needs it to load server pictures.
        mBitmapUtils = new BitmapUtils(this);
        // Passing null only redraws the strip; nothing is added or uploaded.
        refreshImageViews(null);
    }

    /**
     * One handler bound by annotation to every listed view id; each case handles one view.
     */
    @OnClick({ R.id.return_ib, R.id.objec_finish, R.id.sound_imageView, R.id.catogrey_tv, R.id.sound_imageView2,
            R.id.note_add_photo_btn, R.id.buy_date_relative, R.id.shuzhu_tv, R.id.kejian_people_tv,
            R.id.kongjian_location_tv, R.id.tip_date_tv, R.id.tip_time_tv })
    private void returnFinish(View view)
    {
        switch (view.getId())
        {
        case R.id.return_ib:
            this.finish();
            break;
        case R.id.objec_finish:
            // The menu is rebuilt from details.status on every tap, so a status changed by a
            // cancel or finish request shows on the next opening.
            View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindow_objectdetail, null);
            LinearLayout linear_pop = (LinearLayout) layout.findViewById(R.id.linear_pop);
            TextView pop_weixiu = (TextView) layout.findViewById(R.id.pop_weixiu);
            TextView pop_zhuanzeng = (TextView) layout.findViewById(R.id.pop_zhuanzeng);
            TextView pop_zhuanrang = (TextView) layout.findViewById(R.id.pop_zhuanrang);
            TextView pop_feiqi = (TextView) layout.findViewById(R.id.pop_feiqi);
            TextView pop_xiugai = (TextView) layout.findViewById(R.id.pop_xiugai);
            TextView pop_xiuli = (TextView) layout.findViewById(R.id.pop_xiuli);
            TextView pop_delete = (TextView) layout.findViewById(R.id.pop_delete);
            TextView pop_history = (TextView) layout.findViewById(R.id.pop_history);
            TextView pop_zhuanrang_finish = (TextView) layout.findViewById(R.id.pop_zhuanrang_finish);
            TextView pop_juanzeng_finish = (TextView) layout.findViewById(R.id.pop_juanzeng_finish);
            // Status 2: the transfer entry becomes a cancel entry, the finish-transfer entry
            // appears, and the gift and delete entries are hidden.
            if (details.status == 2)
            {
                pop_zhuanrang.setText("取消转让");
                pop_zhuanzeng.setVisibility(View.GONE);
                pop_delete.setVisibility(View.GONE);
                pop_zhuanrang_finish.setVisibility(View.VISIBLE);
            }
            // Status 1: the gift entry becomes a cancel entry, the finish-gift entry appears, and
            // the delete and transfer entries are hidden.
            if (details.status == 1)
            {
                pop_zhuanzeng.setText("取消捐赠");
                pop_delete.setVisibility(View.GONE);
                pop_zhuanrang.setVisibility(View.GONE);
                pop_juanzeng_finish.setVisibility(View.VISIBLE);
            }
            // Statuses 4, 8 and 16 hide the edit, transfer, gift, repair list, abandon and
            // pop_xiuli entries.
            if (details.status == 4 || details.status == 8 || details.status == 16)
            {
                linear_pop.setBackgroundResource(R.drawable.login_edit_normal);
                pop_xiugai.setVisibility(View.GONE);
                pop_zhuanrang.setVisibility(View.GONE);
                pop_zhuanzeng.setVisibility(View.GONE);
                pop_weixiu.setVisibility(View.GONE);
                pop_feiqi.setVisibility(View.GONE);
                pop_xiuli.setVisibility(View.GONE);
            }
            // The menu_flag rules only hide, and run after the status rules, so an entry hidden by
            // status stays hidden whatever the flag.
            if ((menu_flag & 1) <= 0)
            {
                pop_xiuli.setVisibility(View.GONE);
            }
            if ((menu_flag & 2) <= 0)
            {
                pop_zhuanrang.setVisibility(View.GONE);
            }
            if ((menu_flag & 4) <= 0)
            {
                pop_zhuanzeng.setVisibility(View.GONE);
            }
            // Each entry gets its own onclickListtener instance; all of them route by view id.
            pop_weixiu.setOnClickListener(new onclickListtener());
            pop_zhuanzeng.setOnClickListener(new onclickListtener());
            pop_zhuanrang.setOnClickListener(new onclickListtener());
            pop_feiqi.setOnClickListener(new onclickListtener());
            pop_xiugai.setOnClickListener(new onclickListtener());
            pop_history.setOnClickListener(new onclickListtener());
            pop_xiuli.setOnClickListener(new onclickListtener());
            pop_delete.setOnClickListener(new onclickListtener());
            pop_zhuanrang_finish.setOnClickListener(new onclickListtener());
            pop_juanzeng_finish.setOnClickListener(new onclickListtener());
            popWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A background drawable is set because PopupWindow needs one to be dismissed by a
            // touch outside it.
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setOutsideTouchable(true);
            popWindow.showAsDropDown(objec_finish);

            break;
        case R.id.sound_imageView:
            recordSound(name_et);
            break;
        case R.id.catogrey_tv:

            // The first tap creates an empty list and starts the load, whose callbacks open the
            // popup; later taps reuse the list and the adapter built then.
            if (toolsList == null)
            {
                toolsList = new ArrayList<ObjectCategory>();
                requsetWuPin();

            } else
            {
                AddPopwindow();
            }
            break;
        case R.id.sound_imageView2:
            recordSound(pinpai_et);
            break;
        case R.id.note_add_photo_btn:
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            CharSequence[] items = { "选择相册", "拍照" };
            imageChooseItem(items);
            break;
        case R.id.buy_date_relative:
            // The picked date lands in buy_date_tv; requestAddGoods sends that text unless it is
            // empty or still 请选择.
            dialogHelper.showDateTimePicker(buy_date_tv, "购买日期", 1984, 5, 15);
            break;
        case R.id.shuzhu_tv:
            // Opens the member chooser seeded with the bitmask held in details; the result comes
            // back to onActivityResult under the same request code.
            UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_OWNER_MEMBER, details.owner_flag, true);
            break;
        case R.id.kejian_people_tv:
            UIHelper.toChooseMember(this, UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER, details.visible_flag, true);
            break;
        case R.id.kongjian_location_tv:
            // Same first-tap pattern as the category label: load once, then reuse listPosition and
            // positionAdapert.
            if (listPosition == null)
            {
                listPosition = new ArrayList<ObjectLocation>();
                requsetWuPinPosation();
            } else
            {
                positionPopwindow(kongjian_location_tv, positionAdapert, listPosition);
            }
            break;
        case R.id.tip_date_tv:
            // android.text.format.Time gives a zero-based month (0 to 11), which is passed to the
            // picker unchanged.
            Time t = new Time();
            t.setToNow();
            int year = t.year;
            int month = t.month;
            int day = t.monthDay;
            int hour = t.hour; 
            dialogHelper.showDateTimePicker(tip_date_tv, "购买日期", year, month, day);
            break;
        case R.id.tip_time_tv:
            // The picked time lands in tip_time_tv as text that requestAddGoods splits on ':'.
            dialogHelper.showRemindTimePicker(tip_time_tv);
            break;
        }
    }

    /**
     * Collects the edited fields as form pairs and posts them to MODIFYGOODS. It sends nothing and
     * only shows a toast when the name is empty, or when the reminder is on but its date or time
     * is still unset.
     */
    private void requestAddGoods()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The name is the only field that is always required.
        if (!"".equals(name_et.getText().toString()) && name_et.getText().toString() != null)
        {
            list.add(new BasicNameValuePair("name", name_et.getText().toString()));
            list.add(new BasicNameValuePair("owner_flag", String.valueOf(owner_flag)));
            list.add(new BasicNameValuePair("visible_flag", String.valueOf(visible_flag)));
            // The item is identified by the id from the loaded details.
            list.add(new BasicNameValuePair("id", String.valueOf(details.id)));

            list.add(new BasicNameValuePair("price", buy_price_et.getText().toString()));
            // buy_date is left out while the label is empty or still shows 请选择.
            if (!"".equals(buy_date_tv.getText().toString()) && !"请选择".equals(buy_date_tv.getText().toString()))
            {
                list.add(new BasicNameValuePair("buy_date", buy_date_tv.getText().toString()));
            }
            // Without a pick the category_id key is not posted at all.
            if (!catogrey_tv.getText().toString().equals("请选择"))
            {
                list.add(new BasicNameValuePair("category_id", String.valueOf(category_id_current)));
            }
            if (!kongjian_location_tv.getText().toString().equals("请选择"))
            {
                list.add(new BasicNameValuePair("position_id", String.valueOf(position_id_current)));
            }
            // Ids are joined with commas, skipping empty ones left by uploads still pending or
            // failed: ["12", "", "15"] becomes "12,15". If every entry is empty, img_str stays
            // null and that null is the value posted.
            String img_str = null;
            for (int i = 0; i < img_ids.size(); i++)
            {
                if (StringUtils.isEmpty(img_ids.get(i)))
                {
                    continue;
                }
                if (img_str == null)
                {
                    img_str = img_ids.get(i);
                } else
                {
                    img_str += "," + img_ids.get(i);
                }

            }
            list.add(new BasicNameValuePair("img_ids", img_str));
            list.add(new BasicNameValuePair("description", desprition_tv.getText().toString()));
            // is_alert is added before the checks below, but an early return discards the whole
            // list, so nothing partial is posted.
            if (check_vibrate.isChecked())
            {
                list.add(new BasicNameValuePair("is_alert","1"));
                if("请选择".equals(tip_date_tv.getText().toString())){
                    Toast.makeText(getApplicationContext(), "请设置提醒日期", Toast.LENGTH_SHORT).show(); 
                    return;
                }
                list.add(new BasicNameValuePair("warranty_date", tip_date_tv.getText().toString()));
                if("请选择".equals(tip_time_tv.getText().toString())||"".equals(tip_time_tv.getText().toString())){
                    Toast.makeText(getApplicationContext(), "请设置提醒时间", Toast.LENGTH_SHORT).show(); 
                    return;
                }
                // The shown time is split on ':' and rebuilt as first * 60 + second: "9:05" gives
                // 9 * 60 + 5 = 545, the inverse of the formatting in init.
                String strdd[] = tip_time_tv.getText().toString().split(":");
                int numtotal=Integer.valueOf(strdd[0])*60+Integer.valueOf(strdd[1]);
                list.add(new BasicNameValuePair("warranty_time",String.valueOf(numtotal)));
            }else
            {
                // With the reminder off the pairs are still sent, as is_alert "false" and empty
                // warranty date and time.
                list.add(new BasicNameValuePair("is_alert", String.valueOf(false)));
                list.add(new BasicNameValuePair("warranty_date", ""));
                list.add(new BasicNameValuePair("warranty_time", ""));
            }

            // showPd and cancelPd bracket the request. On success the activity closes; on either
            // failure it stays open with the edits intact.
            ApiClient.post(ApiClient.MODIFYGOODS, list, new NetWorkLisner()
            {

                @Override
                public void onStop()
                {
                    cancelPd();
                }

                @Override
                public void onStart()
                {
                    showPd();
                }

                @Override
                public void onResultSuccess(JsonElement bizdata)
                {
                    Toast.makeText(getApplicationContext(), "修改物品成功", Toast.LENGTH_SHORT).show();
                    finish();

                }

                @Override
                public void onResultError(MError error)
                {
                    UIHelper.toastMsg(ObjectModifyActivity.this, "请求失败");
                }

                @Override
                public void onFailure(String mString, HttpException mException)
                {
                    UIHelper.toastMsg(ObjectModifyActivity.this, "请求失败");
                }
            });
        } else
        {
            Toast.makeText(getApplicationContext(), "物品名称必须填写", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Offers the gallery (item 0) or the camera (item 1) and starts the matching activity with
     * request code 0 or 1, which onActivityResult reads to decide how to get the picture.
     */
    public void imageChooseItem(CharSequence[] items)
    {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("插入图片")
                .setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (item == 0)
                        {
                            // Below API 19 a GET_CONTENT chooser is used; from 19 on the picker
                            // targets the external media store's images.
                            if (Build.VERSION.SDK_INT < 19)
                            {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT); // action
                                intent.setType("image/*"); // mime type
                                startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
                            } else
                            {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
                            }
                        } else if (item == 1)
                        {
                            // The camera writes to a timestamped osc_ file in the note folder.
                            // theLarge is set now because the capture result is not read for a
                            // path; the worker thread takes the photo's location from this field.
                            String savePath = NoteFileHelper.getFilePath(ObjectModifyActivity.this);
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String timeStamp = timeStampFormat.format(new Date());
                            String fileName = "osc_" + timeStamp + ".jpg";
                            File out = new File(savePath, fileName);
                            Uri uri = Uri.fromFile(out);
                            // This is plain concatenation, so the folder path from NoteFileHelper
                            // must end with a separator for theLarge to match the file handed to
                            // the camera.
                            theLarge = savePath + fileName;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, 1);
                        }
                    }
                }).create();
        imageDialog.show();
    }

    /**
     * With a file, starts its upload, appends it with an empty id placeholder, then rebuilds the
     * whole strip; with null it only rebuilds.
     */
    protected void refreshImageViews(File obj)
    {
        if (obj != null)
        {
            // The upload's success callback finds the file with indexOf, so the add below must
            // happen before that callback runs. On failure the id stays empty and requestAddGoods
            // leaves it out.
            requestFile(obj);
            mFileList.add(obj);
            img_ids.add("");
        }
        // Every view is cleared and rebuilt, so each thumbnail's tag matches its current index
        // after a removal.
        noteImageViewsLinearLayout.removeAllViews();
        noteImageViewsLinearLayout.removeView(noteAddPhotoImageView);
        for (int i = 0; i < mFileList.size(); i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtils.Dp2Px(this, 60), DisplayUtils.Dp2Px(this, 60));
            params.setMargins(DisplayUtils.Dp2Px(this, 0), DisplayUtils.Dp2Px(this, 10),
                    DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 10));
            ImageView view = new ImageView(this);
            view.setLayoutParams(params);
            view.setScaleType(ScaleType.CENTER_CROP);
            // The tag holds the list index the long-press handler removes.
            view.setTag(i);

            // Local files are decoded into 60dp thumbnails here; other entries are loaded by
            // BitmapUtils from the server.
            if (mFileList.get(i) instanceof File)
            {
                view.setImageBitmap(ImageUtils.loadImgThumbnail(((File) mFileList.get(i)).getAbsolutePath(),
                        DisplayUtils.Dp2Px(this, 60), DisplayUtils.Dp2Px(this, 60)));
            } else
            {
                // The address is GET_IMG + id + "_" + family_id + ".jpg"; id 12 in family 3 gives
                // GET_IMG followed by 12_3.jpg.
                mBitmapUtils.display(view, ApiClient.GET_IMG + mFileList.get(i).toString() + "_"
                        + details.family_id + ".jpg");
            }

            DisplayUtils.Dp2Px(this, 80);
            final int positon = i;
            view.setOnClickListener(new OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // A tap opens the image viewer at this index, with the id list built from
                    // mFileList by StringUtils.getFileIds.
                    mDiary.setFamily_id(String.valueOf(details.family_id));
                    UIHelper.toImageDetail(ObjectModifyActivity.this, mDiary, StringUtils.getFileIds(mFileList).split(","), positon);
                }
            });
            view.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(final View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ObjectModifyActivity.this);
                    builder.setTitle("你确定要删除该图片吗");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {

                            // The same index is removed from both lists so they stay aligned, then
                            // the strip is rebuilt so the remaining tags are renumbered.
                            int i = (Integer) view.getTag();
                            mFileList.remove(i);
                            img_ids.remove(i);
                            refreshImageViews(null);
                            refreshImageViews(null);

                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            noteImageViewsLinearLayout.addView(view);
        }
        // The add button is appended last so it always follows the thumbnails.
        noteImageViewsLinearLayout.addView(noteAddPhotoImageView);
    }

    /**
     * Member chooser results are handled directly. A worker thread is then started for every
     * request code, but it only acts for 0 (gallery) and 1 (camera).
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == UIHelper.REQUEST_CHOOSE_OWNER_MEMBER)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // flag is the chosen member bitmask, 0 if missing; the shown names are rebuilt
                // from it by the application.
                owner_flag = intent.getIntExtra("flag", 0);
                shuzhu_tv.setText(application.getNamesByFlag(owner_flag));
            }

        } else if (requestCode == UIHelper.REQUEST_CHOOSE_VISBLE_MEMBER)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                visible_flag = intent.getIntExtra("flag", 0);
                kejian_people_tv.setText(application.getNamesByFlag(visible_flag));
            }

        }
        // Created on the main thread, so handleMessage, and refreshImageViews with it, runs there
        // although the file comes from the worker thread. Only what 1 with a non-null File is
        // acted on.
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    if (msg.obj != null)
                    {
                        refreshImageViews((File) msg.obj);
                    }
                }
            }
        };

        new Thread()
        {
            private String selectedImagePath;

            public void run()
            {
                Bitmap bitmap = null;
                boolean isGif = false;
                // A null intent ends the thread. A path resolved from the URI is used as is;
                // otherwise the picture is loaded as a bitmap and saved to a file, and the thread
                // ends if that save gives null.
                if (requestCode == 0)
                {
                    if (intent == null)
                    {
                        return;
                    }
                    Uri selectedImageUri = intent.getData();
                    if (selectedImageUri != null)
                    {
                        selectedImagePath = ImageUtils.getImagePath(selectedImageUri, ObjectModifyActivity.this);
                    }
                    if (selectedImagePath != null)
                    {
                        theLarge = selectedImagePath;
                    } else
                    {
                        bitmap = ImageUtils.loadPicasaImageFromGalley(selectedImageUri, ObjectModifyActivity.this);
                        theLarge = ImageUtils.saveGalleryImage(ObjectModifyActivity.this, bitmap);
                        if (theLarge == null)
                        {
                            return;
                        }
                    }
                    // When the ECLAIR_MR1 check passes, a micro thumbnail is looked up in the
                    // media store by file name; if none is found, a thumbnail is decoded straight
                    // from theLarge. The bitmap is only tested for null below; what gets passed on
                    // is the thumb_ file.
                    if (HKApplication.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1))
                    {
                        String imaName = FileUtils.getFileName(theLarge);
                        if (imaName != null)
                        {
                            bitmap = ImageUtils.loadImgThumbnail(ObjectModifyActivity.this, imaName, MediaStore.Images.Thumbnails.MICRO_KIND);
                        }
                    }
                    if (bitmap == null && !StringUtils.isEmpty(theLarge))
                    {
                        bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
                    }
                } else if (requestCode == 1)
                {
                    if (!isGif)
                    {
                        if (!StringUtils.isEmpty(theLarge))
                        {
                            bitmap = ImageUtils.loadImgThumbnail(theLarge, 120, 120);
                        }
                    }
                }
                // Nothing is sent when no bitmap could be loaded, so a failed pick adds no
                // thumbnail.
                if (bitmap != null)
                {
                    String savePath = NoteFileHelper.getFilePath(ObjectModifyActivity.this);
                    File savedir = new File(savePath);
                    // The save folder is created on demand before any thumbnail is written into
                    // it.
                    if (!savedir.exists())
                    {
                        savedir.mkdirs();
                    }
                    String largeFileName = FileUtils.getFileName(theLarge);
                    String largeFilePath = savePath + largeFileName;
                    // A picture already named thumb_ inside the save folder is used as is, so
                    // choosing an earlier thumbnail does not produce thumb_thumb_ copies.
                    if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists())
                    {
                        theThumbnail = largeFilePath;
                        imgFile = new File(theThumbnail);
                    } else
                    {
                        // Otherwise the copy is named thumb_ plus the original file name inside
                        // the save folder and reused if it exists; IMG1.jpg becomes savePath +
                        // thumb_IMG1.jpg.
                        String thumbFileName = "thumb_" + largeFileName;
                        theThumbnail = savePath + thumbFileName;
                        if (new File(theThumbnail).exists())
                        {
                            imgFile = new File(theThumbnail);
                        } else
                        {
                            // An IOException is printed and not rethrown; the message below is
                            // still sent with imgFile as it stands.
                            try
                            {
                                {
                                    ImageUtils.createImageThumbnail(ObjectModifyActivity.this, theLarge, theThumbnail,
                                            800, 80);
                                }
                                imgFile = new File(theThumbnail);
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = imgFile;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Uploads one picture and, on success, writes the returned file id into img_ids at that file's
     * current index in mFileList.
     */
    private void requestFile(File mfile)
    {
        ApiClient.uploadFile(ApiClient.ORDFILE_UPLOAD, mfile, new NetWorkLisner()
        {
            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Toast.makeText(getApplicationContext(), "上传文件成功", Toast.LENGTH_SHORT).show();
                Gson gson = new Gson();
                String jsonString = gson.toJson(bizdata);
                MFileBean fileBean = gson.fromJson(jsonString, new TypeToken<MFileBean>()
                {
                }.getType());
                // If the picture was removed before the upload finished, indexOf gives -1 and the
                // returned id is dropped.
                int place = mFileList.indexOf(mfile);
                if (place >= 0)
                {
                    img_ids.set(place, String.valueOf(fileBean.getFile_id()));
                }
                System.out.println(fileBean.getFile_id() + "ddddd");
            }

            @Override
            public void onResultError(MError error)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, "请求失败");
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, "请求失败");
            }
        });
    }

    /**
     * 空间区域窗口方法
     * 
     * @param catogrey_tv 地点显示框
     * @param adapter 适配器
     * @param list 数据
     */
    private void positionPopwindow(final TextView catogrey_tv, ObjectLocationAdapter adapter, final List<ObjectLocation> list)
    {

        // Uses the caller's adapter and list; the clicked position indexes list directly, so both
        // must hold the same items in the same order.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_pop, null);
        ListView popListview = (ListView) popView.findViewById(R.id.listview_pop);
        final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popListview.setAdapter(adapter);
        popListview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                catogrey_tv.setText(list.get(position).name);
                position_id_current = list.get(position).id;
                popupWindow.dismiss();
            }
        });
        // Focusable so the popup receives touches and the back key while open.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(catogrey_tv, Gravity.CENTER, 0, 0);
    }

    /**
     * 物品分类请求成功后执行,添加窗口并填充数据
     */
    private void AddPopwindow()
    {

        // Relies on adpt and toolsList, both set by requsetWuPin before it calls this method.
        View popView = LayoutInflater.from(this).inflate(R.layout.listview_pop, null);
        ListView popListview = (ListView) popView.findViewById(R.id.listview_pop);
        // 宽度自适应，高度为屏幕的4/7
        final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, screenHeight * 4 / 7);
        // The popup above is screenHeight * 4 / 7 tall: a 1920-pixel screen gives 7680 / 7 = 1097
        // after integer division.
        TextView tv = (TextView) popView.findViewById(R.id.popup_title_textView);
        tv.setText("请选择物品分类");
        popListview.setAdapter(adpt);
        popListview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the picked category's id for requestAddGoods; the label change is what
                // makes category_id get sent.
                catogrey_tv.setText(toolsList.get(position).name);
                category_id_current = toolsList.get(position).id;
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(catogrey_tv, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取物品分类的网络请求
     */
    private void requsetWuPin()
    {
        // Categories cached as JSON in an application property keyed object_list plus the login id
        // are used without a request; GOODS_GETALLCATERGORY is posted only when that property is
        // null.
        application = (HKApplication) getApplication();
        if (application.getProperty("object_list" + application.getLoginInfo().getId()) != null)
        {
            Gson gson = new Gson();
            String jsonString = HKApplication.getInstance().getProperty(
                    "object_list" + application.getLoginInfo().getId());
            toolsList = gson.fromJson(jsonString, new TypeToken<List<ObjectCategory>>()
            {
            }.getType());
            // From here on the list returned by ObjectCategory.getEnabledList is used; every
            // isEnaled is cleared and then set only where the name equals details.category_name.
            toolsList = ObjectCategory.getEnabledList(toolsList);
            for (int i = 0; i < toolsList.size(); i++)
            {
                toolsList.get(i).isEnaled = false;
                if (toolsList.get(i).name.equals(details.category_name))
                {
                    toolsList.get(i).isEnaled = true;
                }
            }
            adpt = new MaterialsAdapter(this, toolsList);
            AddPopwindow();
            return;
        }

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        ApiClient.post(ApiClient.GOODS_GETALLCATERGORY, list, new NetWorkLisner()
        {

            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                // Same handling as the cached path; the server reply is not written back to the
                // property here.
                Gson gson = new Gson();
                String jsonString = gson.toJson(bizdata);
                toolsList = gson.fromJson(jsonString, new TypeToken<List<ObjectCategory>>()
                {
                }.getType());
                toolsList = ObjectCategory.getEnabledList(toolsList);
                for (int i = 0; i < toolsList.size(); i++)
                {
                    toolsList.get(i).isEnaled = false;
                    if (toolsList.get(i).name.equals(details.category_name))
                    {
                        toolsList.get(i).isEnaled = true;
                    }
                }
                adpt = new MaterialsAdapter(ObjectModifyActivity.this, toolsList);
                AddPopwindow();
            }

            @Override
            public void onResultError(MError error)
            {
                // On failure the error text is shown and toolsList stays the empty list set by the
                // first tap.
                UIHelper.toastMsg(ObjectModifyActivity.this, error.getError_info());
                System.out.println("----------------------" + error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, mString);
                System.out.println("----------++++++++++++++------------" + mString);
            }
        });
    }

    /**
     * 地点界面请求成功执行窗口
     */
    private void requsetWuPinPosation()
    {
        // Always posts GETALLMATERIALSPOSATION. An empty result only shows a hint; otherwise the
        // adapter is built and the popup opened.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        ApiClient.post(ApiClient.GETALLMATERIALSPOSATION, list, new NetWorkLisner()
        {

            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Gson gson = new Gson();
                String jsonString = gson.toJson(bizdata);
                listPosition = gson.fromJson(jsonString, new TypeToken<List<ObjectLocation>>()
                {
                }.getType());
                if (listPosition.isEmpty())
                {
                    Toast.makeText(getApplicationContext(), "您还没有位置，请到“我”中添加", Toast.LENGTH_SHORT).show();
                } else
                {
                    positionAdapert = new ObjectLocationAdapter(ObjectModifyActivity.this, listPosition);
                    positionPopwindow(kongjian_location_tv, positionAdapert, listPosition);
                }
            }

            @Override
            public void onResultError(MError error)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, error.getError_info());
                System.out.println("----------------------" + error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, mString);
                System.out.println("----------++++++++++++++------------" + mString);
            }
        });

    }

    /**
     * The item id comes from the intent extra id, 0 when absent. Only a successful reply fills the
     * screen; errors just show a toast and leave the empty details in place.
     */
    private void requestGetGoodsInfo()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("id", String.valueOf(getIntent().getIntExtra("id", 0))));
        ApiClient.post(ApiClient.GOODS_GETGOODSINFO, list, new NetWorkLisner()
        {

            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Gson gson = new Gson();
                String jsonString = gson.toJson(bizdata);
                details = gson.fromJson(jsonString, new TypeToken<MObjectDetails>()
                {
                }.getType());
                init();
            }

            @Override
            public void onResultError(MError error)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, mString);
            }
        });
    }

    /**
     * Routes the action menu entries by view id. pop_weixiu, pop_feiqi and pop_zhuanzeng when not
     * cancelling also finish this activity after starting the next screen, while pop_zhuanrang,
     * pop_xiuli, pop_delete and pop_history leave it open.
     */
    public class onclickListtener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            // Saving goes through requestAddGoods; the menu is not dismissed here, and the
            // activity closes only when that request succeeds.
            case R.id.pop_xiugai:
                requestAddGoods();
                break;
            case R.id.pop_weixiu:
                Intent intent = new Intent(ObjectModifyActivity.this, ObjectRepairListAcitivyt.class);
                intent.putExtra("category_name", details.category_name);
                startActivity(intent);
                popWindow.dismiss();
                ObjectModifyActivity.this.finish();
                break;
            case R.id.pop_zhuanzeng:
                // Status 1 turns this entry into a cancel, matching the label set when the menu
                // was built.
                if (details.status == 1)
                {
                    requestCancelTransfer();
                } else
                {
                    Intent intent3 = new Intent(ObjectModifyActivity.this, ObjectJuanZengActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Bean", details);
                    intent3.putExtras(bundle);
                    startActivity(intent3);
                    popWindow.dismiss();
                    ObjectModifyActivity.this.finish();
                }

                break;
            case R.id.pop_zhuanrang:
                if (details.status == 2)
                {
                    requestCancelTransfer();
                } else
                {
                    // ObjectAbandonedActivity serves three entries, told apart by isAbandoned: 1
                    // from pop_feiqi, 2 from pop_zhuanrang (with is_donor 0) and 4 from
                    // pop_delete.
                    Intent intent2 = new Intent(ObjectModifyActivity.this, ObjectAbandonedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isAbandoned", 2);
                    bundle.putInt("is_donor", 0);
                    bundle.putSerializable("Bean", details);
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                    popWindow.dismiss();
                }

                break;
            case R.id.pop_xiuli:
                Intent intent3 = new Intent(ObjectModifyActivity.this, ObjectXiuLiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bean", details);
                intent3.putExtras(bundle);
                startActivity(intent3);
                popWindow.dismiss();

                break;
            case R.id.pop_feiqi:
                Intent intent1 = new Intent(ObjectModifyActivity.this, ObjectAbandonedActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("isAbandoned", 1);
                bundle1.putSerializable("Bean", details);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                popWindow.dismiss();
                ObjectModifyActivity.this.finish();
                break;
            case R.id.pop_delete:
                Intent intent3d = new Intent(ObjectModifyActivity.this, ObjectAbandonedActivity.class);
                Bundle bundled = new Bundle();
                bundled.putInt("isAbandoned", 4);
                bundled.putSerializable("Bean", details);
                intent3d.putExtras(bundled);
                startActivity(intent3d);
                popWindow.dismiss();
                break;
            case R.id.pop_history:
                Intent intenth = new Intent(ObjectModifyActivity.this, ObjectHistoryActivity.class);
                Bundle bundleh = new Bundle();
                bundleh.putSerializable("Bean", details);
                intenth.putExtras(bundleh);
                startActivity(intenth);
                popWindow.dismiss();
                break;
            case R.id.pop_zhuanrang_finish:
                requestfinishTransfer();

                break;
            case R.id.pop_juanzeng_finish:
                requestfinishDonor();

                break;
            default:
                break;
            }
        }
    }

    /**
     * Shared by the gift and transfer cancel entries. On success status is set to 0 locally so the
     * next menu shows the normal entries, and the activity stays open.
     */
    private void requestCancelTransfer()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("id", String.valueOf(details.id)));
        ApiClient.post(ApiClient.GOODS_CANCELTRANSFER, list, new NetWorkLisner()
        {

            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                details.status = 0;
                popWindow.dismiss();
            }

            @Override
            public void onResultError(MError error)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, mString);
            }
        });

    }

    /**
     * On success status becomes 16 locally, the menu is dismissed and the activity closes.
     */
    private void requestfinishTransfer()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("id", String.valueOf(details.id)));
        ApiClient.post(ApiClient.GOODS_FINISHTRANSFER, list, new NetWorkLisner()
        {

            @Override
            public void onStop()
            {
                cancelPd();

            }

            @Override
            public void onStart()
            {
                showPd();

            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Toast.makeText(getApplicationContext(), "转让结束成功", Toast.LENGTH_SHORT).show();
                details.status = 16;
                popWindow.dismiss();
                finish();

            }

            @Override
            public void onResultError(MError error)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, mString);
            }
        });
    }

    /**
     * Sends the item id under goods_id rather than id. Its start and stop callbacks are empty, so
     * no progress dialog shows; on success status becomes 8 and the activity closes.
     */
    private void requestfinishDonor()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("goods_id", String.valueOf(details.id)));
        ApiClient.post(ApiClient.GOODS_FINISHDONOR, list, new NetWorkLisner()
        {

            @Override
            public void onStop()
            {

            }

            @Override
            public void onStart()
            {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Toast.makeText(ObjectModifyActivity.this, "捐赠结束成功", Toast.LENGTH_SHORT).show();
                details.status = 8;
                finish();
            }

            @Override
            public void onResultError(MError error)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, error.getError_info());
            }

            @Override
            public void onFailure(String mString, HttpException mException)
            {
                UIHelper.toastMsg(ObjectModifyActivity.this, mString);
            }
        });

    }

    /**
     * Used only when the iat_show preference is false; otherwise mIatDialog runs the session.
     */
    private SpeechRecognizer mIat;

    /**
     * createUtility is called first, then the recognizer and dialog are built with mInitListener,
     * which is already set because field initializers run before onCreate.
     */
    private void initSound()
    {
        // 初始化识别
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
        // One Toast is made up front so showTip can reuse it.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

    }

    /**
     * Reuses one Toast, so a new tip replaces the text of the current one instead of queuing
     * another.
     */
    private void showTip(final String str)
    {
        if (mToast == null)
        {
            mToast = new Toast(this);
        }
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Clears the recognizer's parameters, then sets the engine, JSON results, language, endpoint
     * timeouts, punctuation and audio path, reading each setting from the preferences with a
     * default when the key is missing.
     */
    public void setParam()
    {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
        // Only en_us selects English; any other value, including the default mandarin, selects
        // zh_cn and is passed on as the accent.
        if (lag.equals("en_us"))
        {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else
        {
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

        // 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
        mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "0"));
    }

    /**
     * Starts one dictation into the given field. The field and the piece map are cleared first so
     * text from an earlier session is not joined in.
     */
    private void recordSound(final EditText mTextView)
    {
        RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener()
        {
            @Override
            public void onResult(RecognizerResult results, boolean isLast)
            {
                printResult(results, mTextView);
            }

            @Override
            public void onError(SpeechError error)
            {
                showTip(error.getPlainDescription(true));
            }
        };
        mTextView.setText(null);// 清空显示内容
        mIatResults.clear();
        // 设置参数
        setParam();
        // With iat_show missing the dialog path is used, and only that path writes results into
        // the field; the listener path just logs them.
        boolean isShowDialog = mSharedPreferences.getBoolean("iat_show", true);
        if (isShowDialog)
        {
            // 显示听写对话框
            mIatDialog.setListener(recognizerDialogListener);
            mIatDialog.show();
            showTip("开始录音");
        } else
        {
            // 不显示听写对话框
            ret = mIat.startListening(recognizerListener);
            // ret holds the code from startListening; anything but ErrorCode.SUCCESS is shown with
            // the code.
            if (ret != ErrorCode.SUCCESS)
            {
                showTip("听写失败,错误码：" + ret);
            } else
            {
                showTip("start");
            }
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener()
    {

        @Override
        public void onInit(int code)
        {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS)
            {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * 听写UI对话框
     */
    private RecognizerDialog mIatDialog;
    /**
     * Return code of the last startListening call, checked right after it.
     */
    int ret = 0;

    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener()
    {

        @Override
        public void onBeginOfSpeech()
        {
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error)
        {
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech()
        {
            showTip("结束说话");
        }

        // Results on this path are only logged and never reach an EditText.
        @Override
        public void onResult(RecognizerResult results, boolean isLast)
        {
            Log.d(TAG, results.getResultString());
        }

        @Override
        public void onVolumeChanged(int volume)
        {
            // Fires on every volume change, so the shared toast text is replaced continually while
            // speaking.
            showTip("当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
        {
        }
    };

    /**
     * Rebuilds the whole field text from every piece received so far in this session.
     */
    private void printResult(RecognizerResult results, EditText mTextView)
    {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try
        {
            // sn identifies each piece. If the JSON cannot be parsed, sn stays null and the text
            // is stored under a null key, which a LinkedHashMap accepts.
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // A repeated sn replaces its earlier text in place and keeps its first position, since
        // LinkedHashMap keeps insertion order.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet())
        {
            resultBuffer.append(mIatResults.get(key));
        }
        // The last character of the joined text is removed: pieces "ab" and "c." join to "abc."
        // and become "abc".
        if (resultBuffer.length() > 0)
        {
            resultBuffer.deleteCharAt(resultBuffer.length() - 1);
        }
        mTextView.setText(resultBuffer.toString());
    }

}
